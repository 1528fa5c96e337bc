-- Example of batches (lotes, README "Batches"): the folder of batch files (company parameter
-- RUTALISTAS of company 2; change it to your folder), structure LOTEPAGO (fixed width: type of id,
-- account, amount) mapped to DETAIL, with listener CheckAddPreprocesor; the role, users and
-- pending file CheckAddPreprocesor assigns; the cards FinalNumberDebitCard reads.
INSERT INTO TCOMPANIAPARAMETROSSISTEMA VALUES ('RUTALISTAS', 2, TIMESTAMP '2999-12-31 00:00:00', 'lotes/listas');
INSERT INTO TCOMPANIAPARAMETROSSISTEMA VALUES ('ROL_SUSPECTTRN', 2, TIMESTAMP '2999-12-31 00:00:00', '7');
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER, EVENTOSLOTE) VALUES
('LOTEPAGO', TIMESTAMP '2999-12-31 00:00:00', 'Pagos por lote', 'com.torravio.uci.core.transform.parser.PlainParser', 'com.torravio.uci.core.fit.uci.preprocesor.CheckAddPreprocesor');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, POSICION, LONGITUD, TIPODATO) VALUES
('LOTEPAGO', 'TIPOID', 1, 1, 1, 'A'),
('LOTEPAGO', 'CUENTA', 2, 2, 10, 'A'),
('LOTEPAGO', 'MONTO', 3, 12, 7, 'N');
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) VALUES
('LOTEPAGO', 'DETAIL', 'CTIPOIDENTIFICACION', 10, 'com.torravio.uci.core.transform.mapping.TypeIdentificationFormat', NULL),
('LOTEPAGO', 'DETAIL', 'CUENTA', 20, NULL, NULL),
('LOTEPAGO', 'DETAIL', 'MONTO', 30, NULL, NULL);
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) VALUES
('LOTEPAGO', 'DETAIL', 'CTIPOIDENTIFICACION', 'TIPOID', 1),
('LOTEPAGO', 'DETAIL', 'CUENTA', 'CUENTA', 1),
('LOTEPAGO', 'DETAIL', 'MONTO', 'MONTO', 1);
INSERT INTO TUSUARIOCOMPANIAROL VALUES ('ANA', 2, 7, TIMESTAMP '2999-12-31 00:00:00'), ('LUIS', 2, 7, TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO TLOTETRANSACCIONESARCHIVO VALUES (1, 'SOSP1', 'I', NULL, '16', '7020'), (2, 'SOSP2', 'I', NULL, '16', '7020'), (3, 'SOSP3', 'I', NULL, '16', '7020');
INSERT INTO TTARJETAPLASTICO VALUES ('4111111111111110', 2, TIMESTAMP '2999-12-31 00:00:00', 'ING'), ('4111111111111125', 2, TIMESTAMP '2999-12-31 00:00:00', 'ING');
INSERT INTO TSOLICITUDTARJETASLOG VALUES (2, TIMESTAMP '2024-01-01 10:00:00', NULL);
-- Structures whose batch files are read through a preprocessor (TESTRUCTURAMENSAJE.PREPROCESO;
-- separator CARACTERDEFIN 59 = ';'): header tag, header line, tables and fields header, file name,
-- and the card reception that keeps the first line in uci.input.folder/TDC_<date>.txt.
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER, CARACTERDEFIN, PREPROCESO) VALUES
('LOTECABECERA', TIMESTAMP '2999-12-31 00:00:00', 'Cabecera en cada registro', 'com.torravio.uci.core.transform.parser.PlainParser', '59', 'com.torravio.uci.core.fit.uci.preprocesor.HeaderTagPreprocesor'),
('LOTECABLINEA', TIMESTAMP '2999-12-31 00:00:00', 'Linea de cabecera en cada registro', 'com.torravio.uci.core.transform.parser.PlainParser', '59', 'com.torravio.uci.core.fit.uci.preprocesor.AddHeaderLinePreprocessor'),
('LOTECABTABLA', TIMESTAMP '2999-12-31 00:00:00', 'Tablas y campos en cada registro', 'com.torravio.uci.core.transform.parser.PlainParser', '59', 'com.torravio.uci.core.fit.uci.preprocesor.AddHeaderTableLinePreprocessor'),
('LOTEARCHIVO', TIMESTAMP '2999-12-31 00:00:00', 'Nombre del archivo en cada registro', 'com.torravio.uci.core.transform.parser.PlainParser', '59', 'com.torravio.uci.core.fit.uci.preprocesor.FileNamePreprocesor'),
('LOTETDC', TIMESTAMP '2999-12-31 00:00:00', 'Recepcion de tarjetas', 'com.torravio.uci.core.transform.parser.PlainParser', '59', 'com.torravio.uci.core.fit.uci.preprocesor.TdcReception');
-- Structure LOTETARJETA: the records of LOTEPAGO, with listener FinalNumberDebitCard (after the
-- batch the newest TSOLICITUDTARJETASLOG row gets the last ING card number of TTARJETAPLASTICO).
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER, EVENTOSLOTE) VALUES
('LOTETARJETA', TIMESTAMP '2999-12-31 00:00:00', 'Pagos y tarjetas', 'com.torravio.uci.core.transform.parser.PlainParser', 'com.torravio.uci.core.fit.uci.preprocesor.FinalNumberDebitCard');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, POSICION, LONGITUD, TIPODATO) SELECT 'LOTETARJETA', CCAMPO, ORDEN, POSICION, LONGITUD, TIPODATO FROM TESTRUCTURAMENSAJECAMPOS WHERE CESTRUCTURA='LOTEPAGO';
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) SELECT 'LOTETARJETA', CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO FROM TMAPEODESTINO WHERE CESTRUCTURAORIGEN='LOTEPAGO';
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) SELECT 'LOTETARJETA', CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN FROM TMAPEOCAMPOORIGEN WHERE CESTRUCTURAORIGEN='LOTEPAGO';
-- Uploaded spreadsheets (uci.input.folder): payroll LOTENOMINA (current payroll NOM01, template
-- TROLNOM01 naming the columns CEDULA and SUELDO), suspicious transactions TDRepSospec (tab, 9).
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER, CARACTERDEFIN) VALUES
('LOTENOMINA', TIMESTAMP '2999-12-31 00:00:00', 'Nomina', 'com.torravio.uci.core.transform.parser.PlainParser', '64'),
('TDRepSospec', TIMESTAMP '2999-12-31 00:00:00', 'Transacciones sospechosas', 'com.torravio.uci.core.transform.parser.PlainParser', '9');
INSERT INTO TPERIODONOMINA VALUES ('NOM01', TIMESTAMP '2999-12-31 00:00:00', '1');
INSERT INTO TCODIGOSPLANTILLAREPORTE VALUES ('PLN1', 'TROLNOM01');
INSERT INTO TINDICEPLANTILLA VALUES ('PLN1', 1, TIMESTAMP '2999-12-31 00:00:00', 'CEDULA', 'IDENTIFICACION'), ('PLN1', 2, TIMESTAMP '2999-12-31 00:00:00', 'SUELDO', 'MONTO');
-- Mass payments (ObtainTotalAmout): company accounts EMP000000001 (balance 100000) and
-- EMP000000002 (balance 10), client accounts in EUR (client 1001) and USD (holder 1002).
INSERT INTO TCUENTA VALUES ('EMP000000001', 2, TIMESTAMP '2999-12-31 00:00:00', 'USD', 900, '002', '04', 'NOR'),
('EMP000000002', 2, TIMESTAMP '2999-12-31 00:00:00', 'USD', 901, '002', '04', 'NOR'),
('000000012345', 2, TIMESTAMP '2999-12-31 00:00:00', 'EUR', 1001, '002', '04', 'NOR'),
('000000054321', 2, TIMESTAMP '2999-12-31 00:00:00', 'USD', NULL, '002', '04', 'NOR');
INSERT INTO TPERSONACUENTA VALUES (1002, '000000054321', 2, TIMESTAMP '2999-12-31 00:00:00', 'TIT');
INSERT INTO TSALDOS VALUES ('EMP000000001', 'DEPVEF', 2, TIMESTAMP '2999-12-31 00:00:00', 100000), ('EMP000000002', 'DEPVEF', 2, TIMESTAMP '2999-12-31 00:00:00', 10);
