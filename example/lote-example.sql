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
