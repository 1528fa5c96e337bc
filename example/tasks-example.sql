-- Scheduled task AutomaticTransactionApplication: the structures of item 1 of 04/2001/01 (channel SIA,
-- type MAN) toward the teller system: the frame sent (SIAENV), its answer (SIAREC) and the error
-- answer (SIAF_SAL_ERROR), and the mapping of the movement's Detail to the frame sent.
INSERT INTO TTRANSACCIONITEMESTRUCTURA VALUES ('04', '2001', '01', 1, 'SIA', 'MAN', TIMESTAMP '2999-12-31 00:00:00', 'SIAENV', 'SIAREC', 'SIAREC');
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER) VALUES
('SIAENV', TIMESTAMP '2999-12-31 00:00:00', 'Cajas: movimiento pendiente', 'com.torravio.uci.core.transform.parser.PlainParser'),
('SIAREC', TIMESTAMP '2999-12-31 00:00:00', 'Cajas: respuesta', 'com.torravio.uci.core.transform.parser.PlainParser'),
('SIAF_SAL_ERROR', TIMESTAMP '2999-12-31 00:00:00', 'Cajas: respuesta de error', 'com.torravio.uci.core.transform.parser.PlainParser');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, POSICION, LONGITUD, TIPODATO) VALUES
('SIAENV', 'ID', 1, 1, 40, 'A'),
('SIAENV', 'CUENTA', 2, 41, 10, 'A'),
('SIAENV', 'VALOR', 3, 51, 12, 'N'),
('SIAREC', 'ID', 1, 1, 40, 'A'),
('SIAREC', 'REVERSO', 2, 41, 2, 'N'),
('SIAF_SAL_ERROR', 'ID', 1, 1, 40, 'A'),
('SIAF_SAL_ERROR', 'MENSAJE', 2, 41, 40, 'A');
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) VALUES
('DETAIL', 'SIAENV', 'ID', 10, NULL, NULL),
('DETAIL', 'SIAENV', 'CUENTA', 20, NULL, NULL),
('DETAIL', 'SIAENV', 'VALOR', 30, NULL, NULL);
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) VALUES
('DETAIL', 'SIAENV', 'ID', '{FINANCIERO}:0:REFERENCIA', 1),
('DETAIL', 'SIAENV', 'CUENTA', '{FINANCIERO}:0:CUENTA', 1),
('DETAIL', 'SIAENV', 'VALOR', '{FINANCIERO}:0:VALOR', 1);
