-- Example (after uci-example.sql): channel FML (FML text, header 0), W3 (Detail objects, header
-- 6, and Detail XML text, header 0), CTR, W3F and LEG (Detail objects, header 6); device FITSCTR
-- of channel FIT for UCICTR; the list-of-values transaction 09/0002/01; consultable fields of
-- TPERSONA; the legacy mapping CLIENTE of transaction 09/0100/01 (fitlegacy.properties).
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('FML', TIMESTAMP '2999-12-31 00:00:00', 'Formularios FML');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('W3', TIMESTAMP '2999-12-31 00:00:00', 'Detail web normalizado');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('CTR', TIMESTAMP '2999-12-31 00:00:00', 'Detail de control');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('W3F', TIMESTAMP '2999-12-31 00:00:00', 'Detail directo');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('LEG', TIMESTAMP '2999-12-31 00:00:00', 'Core legado');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('FML', 'FMLRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4830#XX-XX-XX-XX-XX#0#10#0#0', 'FML', 'FML', '1', '1'),
('W3', 'W3RQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4831#XX-XX-XX-XX-XX#6#10#0#0', 'Detail web (UCIClient)', 'W3', '1', '1'),
('W3', 'W3XML', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4832#XX-XX-XX-XX-XX#0#10#0#0', 'Detail web XML', 'W3', '1', '1'),
('CTR', 'CTRRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4833#XX-XX-XX-XX-XX#6#10#0#0', 'Detail de control', 'CTR', '1', '1'),
('W3F', 'W3FRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4834#XX-XX-XX-XX-XX#6#10#0#0', 'Detail directo', 'W3F', '1', '1'),
('LEG', 'LEGRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4835#XX-XX-XX-XX-XX#6#10#0#0', 'Core legado', 'LEG', '1', '1'),
('FIT', 'FITSCTR', 'com.torravio.uci.server.fit.UCITorravioLocal', 'FitFacade', 'Central para UCICTR', 'FIT', '1', '1');
INSERT INTO TTRANSACCIONES (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, LISTAVALOR) VALUES
('09', '0001', '01', '0'), ('09', '0002', '01', '1');
INSERT INTO TCAMPOSCONSULTABLESID (TABLABASE, CAMPOBASE, MAYUSCULAS, CLISTAVALOR, CPROCESOBASE) VALUES
('TPERSONA', 'NOMBRE', '1', 1, NULL), ('TPERSONA', 'IDENTIFICACION', '1', 0, NULL), ('TPERSONA', 'CCANAL', '1', 0, 'TCANALES');
INSERT INTO TMAPEOMENSAJEINTEGRACIONDET (CMAPEOMENSAJEINTEGRACION, SECUENCIA, ESTRUCTURAORIGEN, ESTRUCTURADESTINO, TIPOCAMPO, TABLAORIGEN, CAMPOORIGEN, TABLADESTINO, CAMPODESTINO, REGISTROORIGEN, REGISTRODESTINO) VALUES
('CLIENTE', 1, 'Detail', 'MensajeXml', 'CRITERIA', 'TPERSONA', 'IDENTIFICACION', 'CLIENTE', 'ID', NULL, NULL),
('CLIENTE', 2, 'Detail', 'MensajeXml', 'RECORDFIELD', 'TPERSONA', 'NOMBRE', 'CLIENTE', 'NOMBRE', NULL, NULL),
('CLIENTE', 3, 'Detail', 'MensajeXml', 'CONTROL', NULL, 'CIUDAD', 'CLIENTE', 'CIUDAD', NULL, NULL),
('CLIENTE', 1, 'MensajeXml', 'Detail', 'RECORDFIELD', 'CLIENTE', 'NOMBRE', 'TPERSONA', 'NOMBRE', NULL, NULL),
('CLIENTE', 2, 'MensajeXml', 'Detail', 'CONTROL', 'CLIENTE', 'CIUDAD', NULL, 'CIUDAD', NULL, NULL),
('CLIENTE', 3, 'MensajeXml', 'Detail', 'RESPONSEFIELD', NULL, 'REF', NULL, 'REFERENCIA', NULL, NULL);
