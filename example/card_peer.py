# Small peer for the card and ATM channels (README "Card and ATM channels"): builds ISO, UBK and BKB frames,
# sends them to a device and prints the reply. ISO: python3 example/card_peer.py 4821 010000 4912000311000001;
# from Python: import it and call send(4822, ubk200("011000")) or bkb(4825, key, xml) (needs the cryptography module).
# small ISO/UBK peer: sends a frame with the 2-byte length header (header type 0) and prints the reply
import socket, struct, sys
def send(port, data, header=True):
    s = socket.create_connection(("127.0.0.1", port), timeout=15)
    b = data if isinstance(data, bytes) else data.encode('latin-1')
    s.sendall(struct.pack('>H', len(b)) + b if header else b)
    n = struct.unpack('>H', s.recv(2))[0] if header else None
    r = b''
    while n is None or len(r) < n:
        c = s.recv(65536)
        if not c: break
        r += c
    s.close()
    return r
def iso(mti, fields, header="ISO016000050"):
    bits = ['0'] * 64
    body = ''
    for k in sorted(fields):
        bits[k - 1] = '1'
        body += fields[k]
    bm = ''.join('%X' % int(''.join(bits[i:i+4]), 2) for i in range(0, 64, 4))
    return header + mti + bm + body
if __name__ == '__main__':
    port = int(sys.argv[1]); pc = sys.argv[2]; card = sys.argv[3]
    f = {3: pc, 4: '000000012345', 7: '1217115500', 11: '000123', 35: '%02d' % len(card + '=4912120100') + card + '=4912120100', 41: 'ATM00001        ', 49: '840'}
    m = iso('0200', f)
    print('>>', m)
    print('<<', send(port, m).decode('latin-1'))

def bitmap(bits):
    b = ['0'] * 128
    for k in bits:
        b[k - 1] = '1'
    if any(k > 64 for k in bits):
        b[0] = '1'
    return ''.join('%X' % int(''.join(b[i:i+4]), 2) for i in range(0, 128, 4))
def ll(v):
    return '%02d' % len(v) + v
def ubk(mti, fields):
    body = mti + bitmap(fields.keys()) + ''.join(fields[k] for k in sorted(fields))
    n = len(body) - 4 + 4  # UBK's two length characters count the body after them
    return chr(len(body) // 256) + chr(len(body) % 256) + body
CARD = '4912000311000001'
ACC1 = ll('0100012345'.ljust(14) + '49120003'.ljust(11) + '001')
ACC2 = ll('0100067890'.ljust(14) + '49120003'.ljust(11) + '001')
def ubk200(pc, trace='000321'):
    return ubk('0200', {2: ll(CARD), 3: pc, 4: '000000012345', 5: '000000012345', 6: '000000012345', 7: '1217120000',
        9: '61000000', 10: '61000000', 11: trace, 12: '120000', 13: '1217', 14: '2912', 15: '1217', 16: '1217', 17: '1217',
        18: '6011', 22: '051', 24: '001', 25: '00', 29: 'C00000000', 31: 'C00000000', 32: ll('491200'), 35: ll(CARD + '=2912'),
        37: '000000000321', 38: '      ', 41: 'ATM00001', 42: 'CAJERO01       ', 43: 'CAJERO PLAZA CENTRAL            CIUDAD  ',
        49: '840', 50: '840', 51: '840', 52: '0000000000000000', 90: '0' * 42, 98: ' ' * 25, 100: ll('491200'), 102: ACC1, 103: ACC2})
def ubk400(pc, trace='000322'):
    return ubk('0400', {2: ll(CARD), 3: pc, 4: '000000012345', 5: '000000012345', 6: '000000012345', 7: '1217120100',
        9: '61000000', 10: '61000000', 11: trace, 12: '120100', 13: '1217', 15: '1217', 16: '1217', 17: '1217',
        24: '001', 31: 'C00000000', 32: ll('491200'), 35: ll(CARD + '=2912'), 37: '000000000322', 38: '      ', 39: '00',
        41: 'ATM00001', 42: 'CAJERO01       ', 43: 'CAJERO PLAZA CENTRAL            CIUDAD  ', 49: '840', 50: '840', 51: '840',
        90: '0200' + '000321' + '1217' + '120000' + '00000491200' + '00000000000', 95: '0' * 42, 100: ll('491200'), 102: ACC1, 103: ACC2})
def ubk800(mti='0800'):
    return ubk(mti, {7: '1217120200', 11: '000323', 15: '1217', 70: '301', 100: ll('491200')})
def recv_all(port, data):
    s = socket.create_connection(("127.0.0.1", port), timeout=15)
    b = data.encode('latin-1')
    s.sendall(struct.pack('>H', len(b)) + b)
    r = b''
    try:
        s.settimeout(15)
        r = s.recv(65536)
        s.settimeout(1)
        while True:
            c = s.recv(65536)
            if not c: break
            r += c
    except Exception:
        pass
    s.close()
    return r[2:]

# BKB: AES/ECB/NoPadding frames, carried as a Java-serialized byte[] (device header 6)
def aes(key, data, enc=True):
    from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes
    c = Cipher(algorithms.AES(key), modes.ECB())
    x = c.encryptor() if enc else c.decryptor()
    return x.update(data) + x.finalize()
def java_bytes(b):
    return bytes.fromhex('ACED0005757200025B42ACF317F8060854E002000078700000') [:-2] + struct.pack('>i', len(b)) + b
def bkb_frame(key, xml, iv):
    data = xml.encode()
    data += b' ' * (-len(data) % 16)
    return b'ATM' + struct.pack('<I', 16 + len(data)) + b'\0' * 4 + aes(key, iv) + aes(iv, data)
def bkb(port, key, xml):
    import os
    iv = os.urandom(16)
    s = socket.create_connection(("127.0.0.1", port), timeout=20)
    s.sendall(java_bytes(bkb_frame(key, xml, iv)))
    r = b''
    s.settimeout(20)
    while True:
        c = s.recv(65536)
        if not c: break
        r += c
        if len(r) > 27 and len(r) >= 27 + struct.unpack('>i', r[23:27])[0]: break
    s.close()
    frame = r[27:]
    ivr = aes(key, frame[11:27], False)
    return frame[:3], aes(ivr, frame[27:], False).decode().strip()
