-- Example configuration of SMS banking: channel COM (UCICOM answers each SMS) with two GSM modems
-- (UCISMS; the parameter is the port path, a folder of the stand-in modem).
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('COM', TIMESTAMP '2999-12-31 00:00:00', 'Banca SMS');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('COM', 'SMS1', 'com.torravio.uci.sms.UCISMS', '/dev/ttyACM0', 'Modem GSM 1', 'SMS', '1', '1'),
('COM', 'SMS2', 'com.torravio.uci.sms.UCISMS', '/dev/ttyACM1', 'Modem GSM 2', 'SMS', '1', '1');
