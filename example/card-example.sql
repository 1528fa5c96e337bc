-- Card and ATM channels (README "Card and ATM channels"): ISO 8583 structure E (every bit of the
-- sample 0200 frame of UCIISO's main included) and its mapping into a Detail, the ISO processing
-- codes, the response code conversions, an account with its card, and one device per channel.
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER) VALUES ('E', TIMESTAMP '2999-12-31 00:00:00', 'ISO 8583 entrada', 'com.torravio.uci.core.transform.parser.ParserISO8583');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, LONGITUD, TIPODATO, FORMATO) VALUES
('E', '2', 2, 19, 'N', 'LL'), ('E', '3', 3, 6, 'N', NULL), ('E', '4', 4, 12, 'N', NULL), ('E', '7', 7, 10, 'N', NULL),
('E', '11', 11, 6, 'N', NULL), ('E', '12', 12, 6, 'N', NULL), ('E', '13', 13, 4, 'N', NULL), ('E', '17', 17, 4, 'N', NULL),
('E', '32', 32, 11, 'N', 'LL'), ('E', '35', 35, 37, 'A', 'LL'), ('E', '37', 37, 12, 'A', NULL), ('E', '38', 38, 6, 'A', NULL),
('E', '39', 39, 2, 'A', NULL), ('E', '41', 41, 16, 'A', NULL), ('E', '42', 42, 15, 'A', NULL), ('E', '43', 43, 40, 'A', NULL),
('E', '49', 49, 3, 'N', NULL), ('E', '54', 54, 120, 'A', 'LLL'), ('E', '60', 60, 999, 'A', 'LLL'), ('E', '63', 63, 999, 'A', 'LLL'),
('E', '14', 14, 4, 'N', NULL), ('E', '18', 18, 4, 'N', NULL), ('E', '22', 22, 3, 'N', NULL), ('E', '25', 25, 2, 'N', NULL),
('E', '48', 48, 999, 'A', 'LLL'), ('E', '61', 61, 999, 'A', 'LLL'), ('E', '100', 100, 11, 'N', 'LL'), ('E', '120', 120, 999, 'A', 'LLL'),
('E', '123', 123, 999, 'A', 'LLL'), ('E', '125', 125, 999, 'A', 'LLL');
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) VALUES
('E', 'DETAIL', 'SUB', 10, 'com.torravio.uci.core.transform.mapping.ISOSubsystemTransform', NULL),
('E', 'DETAIL', 'TRN', 20, 'com.torravio.uci.core.transform.mapping.ISOTransactionTransform', NULL),
('E', 'DETAIL', 'VER', 30, 'com.torravio.uci.core.transform.mapping.ISOVersionTransform', NULL),
('E', 'DETAIL', 'TIP', 40, NULL, 'FIN'),
('E', 'DETAIL', 'CAN', 50, NULL, 'ISO'),
('E', 'DETAIL', 'TER', 60, NULL, NULL),
('E', 'DETAIL', '{FINANCIERO}:0:CUENTA', 70, 'com.torravio.uci.core.transform.mapping.ISOAccountTransform', NULL),
('E', 'DETAIL', '{FINANCIERO}:0:MONEDACUENTA', 80, 'com.torravio.uci.core.transform.mapping.ISOAccountCurrencyTransform', NULL),
('E', 'DETAIL', '{FINANCIERO}:0:MONEDAORIGINAL', 90, 'com.torravio.uci.core.transform.mapping.ISOCurrencyTransform', NULL),
('E', 'DETAIL', '{FINANCIERO}:0:VALOR', 100, 'com.torravio.uci.core.transform.mapping.ISOAmountTransform', NULL);
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) VALUES
('E', 'DETAIL', 'SUB', '3', 1), ('E', 'DETAIL', 'TRN', '3', 1), ('E', 'DETAIL', 'VER', '3', 1), ('E', 'DETAIL', 'TER', '41', 1),
('E', 'DETAIL', '{FINANCIERO}:0:CUENTA', '35', 1), ('E', 'DETAIL', '{FINANCIERO}:0:MONEDACUENTA', '35', 1),
('E', 'DETAIL', '{FINANCIERO}:0:MONEDAORIGINAL', '49', 1), ('E', 'DETAIL', '{FINANCIERO}:0:VALOR', '4', 1);
-- ISO processing codes: purchase and withdrawal
INSERT INTO TMAPEOTRANSACCIONCANAL (CCANAL, CCODIGOCANAL, TIPOMENSAJE, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION) VALUES
('ISO', '000000', 'E', '04', '2010', '01'), ('ISO', '010000', 'E', '04', '2011', '01');
-- error codes of the mapping (no transaction, no card/account, no currency) and their ISO codes
INSERT INTO TCONVERSIONRESPUESTACANAL (CCANAL_ORIGEN, CRESPUESTA_ORIGEN, CCANAL_DESTINO, CRESPUESTA_DESTINO) VALUES
('FIT', 'ISO-8583', 'ISO', '12'), ('FIT', 'ISO8583', 'ISO', '14');
INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA) VALUES ('0100012345', TIMESTAMP '2999-12-31 00:00:00', 2, 'USD');
INSERT INTO VCUENTATARJETA (NUMEROTARJETA, CPERSONA_COMPANIA, FHASTA, CCUENTA) VALUES ('4912000311000001', 2, TIMESTAMP '2999-12-31 00:00:00', '0100012345');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('ISO', TIMESTAMP '2999-12-31 00:00:00', 'ISO 8583');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('ISO', 'ISOLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4821#XX-XX-XX-XX-XX#0#0#0#0', 'Red ISO 8583', 'ISO', '1', '1');
-- UBK: the accounting date of company 2 at branch 0; the network's device is UBKOUT (UCIUBK answers there)
MERGE INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) KEY (CPERSONA_COMPANIA, CSUCURSAL, FHASTA) VALUES (2, 0, TIMESTAMP '2999-12-31 00:00:00', CURRENT_DATE);
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('UBK', TIMESTAMP '2999-12-31 00:00:00', 'Red UBK (ISO 8583 de ancho fijo)');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('UBK', 'UBKOUT', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4822#XX-XX-XX-XX-XX#0#0#0#0', 'Red UBK', 'UBK', '1', '1');
-- 911: ATM status messages (type 12 recorded in TESTADOCAJERO), no answer
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('911', TIMESTAMP '2999-12-31 00:00:00', 'Estado de cajeros');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('911', 'ATM911', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4823#XX-XX-XX-XX-XX#0#0#0#0', 'Estado de cajeros', '911', '1', '1');
-- JTM: fixed-width ATM frames (layout uci.ucijtm.dataToJSON in ucichannel.properties); core code 0 is JTM 000, no row gives 909
INSERT INTO TCONVERSIONRESPUESTACANAL (CCANAL_ORIGEN, CRESPUESTA_ORIGEN, CCANAL_DESTINO, CRESPUESTA_DESTINO) VALUES ('JTM', '0', 'JTM', '000');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('JTM', TIMESTAMP '2999-12-31 00:00:00', 'Cajeros de ancho fijo');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('JTM', 'JTMLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4824#XX-XX-XX-XX-XX#0#0#0#0', 'Cajeros de ancho fijo', 'JTM', '1', '1');
-- BKB: encrypted XML frames (keys uci.ucibkb.* in ucichannel.properties), a Java byte[] each way (header 6); core code 0 is BKB 255, no row gives 91
INSERT INTO TCONVERSIONRESPUESTACANAL (CCANAL_ORIGEN, CRESPUESTA_ORIGEN, CCANAL_DESTINO, CRESPUESTA_DESTINO) VALUES ('BKB', '0', 'BKB', '255'), ('BKB', '31', 'BKB', '031');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('BKB', TIMESTAMP '2999-12-31 00:00:00', 'Cajeros XML cifrado');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('BKB', 'BKBLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4825#XX-XX-XX-XX-XX#6#0#0#0', 'Cajeros XML cifrado', 'BKB', '1', '1');
