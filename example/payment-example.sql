-- Payment network channels (README "Payment network channels"): their registered structures (plain
-- fixed-width fields, POSICION empty: each field follows the one before), the mappings to and from
-- the Detail, the channels and their devices. Run after uci-example.sql.
-- SPG (ServiPagos): request SPG, reply SPGR.
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER) VALUES
('SPG', TIMESTAMP '2999-12-31 00:00:00', 'ServiPagos solicitud', 'com.torravio.uci.channel.transform.parser.spagos.SPagosParser'),
('SPGR', TIMESTAMP '2999-12-31 00:00:00', 'ServiPagos respuesta', 'com.torravio.uci.channel.transform.parser.spagos.SPagosParser');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, LONGITUD, TIPODATO) VALUES
('SPG', 'MESSAGE-TYPE-CODE', 1, 2, 'A'),
('SPG', 'PROTOCOL-HEADER', 2, 4, 'A'),
('SPG', 'SOURCE-FI-NUMBER', 3, 4, 'N'),
('SPG', 'SOURCE-TERMINAL-NUMBER', 4, 4, 'N'),
('SPG', 'SOURCE-SEQUENCE-NUMBER', 5, 6, 'N'),
('SPG', 'MESSAGE-SEQUENCE-NUMBER', 6, 6, 'N'),
('SPG', 'TRANSACTION-CODE', 7, 5, 'A'),
('SPG', 'STANDIN-RESULT-CODE', 8, 4, 'N'),
('SPG', 'TRANS-ACC-NBR', 9, 10, 'A'),
('SPG', 'ID-TRAMA', 10, 5, 'A'),
('SPG', 'COD-AGENCIA', 11, 4, 'N'),
('SPG', 'COD-CAJERO', 12, 4, 'N'),
('SPG', 'NUM-VALIDACION', 13, 6, 'N'),
('SPG', 'TX0-COD-TRANSACCION', 14, 5, 'N'),
('SPG', 'VALOR', 15, 12, 'N'),
('SPG', 'FORWARD', 16, 1, 'A'),
('SPGR', 'REPLY-MESSAGE-CODE', 1, 2, 'A'),
('SPGR', 'PROTOCOL-HEADER', 2, 4, 'A'),
('SPGR', 'SOURCE-FI-NUMBER', 3, 4, 'N'),
('SPGR', 'SOURCE-TERMINAL-NUMBER', 4, 4, 'N'),
('SPGR', 'SOURCE-SEQUENCE-NUMBER', 5, 6, 'N'),
('SPGR', 'MESSAGE-SEQUENCE-NUMBER', 6, 6, 'N'),
('SPGR', 'TRANSACTION-CODE', 7, 5, 'A'),
('SPGR', 'RESULT-CODE', 8, 4, 'N'),
('SPGR', 'ACCT-1-NBR', 9, 10, 'A'),
('SPGR', 'ID-TRAMA', 10, 5, 'A'),
('SPGR', 'COD-AGENCIA', 11, 4, 'N'),
('SPGR', 'COD-CAJERO', 12, 4, 'N'),
('SPGR', 'NUM-VALIDACION', 13, 6, 'N'),
('SPGR', 'COD-TRANSACCION', 14, 5, 'N'),
('SPGR', 'COD-ERROR-GLOBAL', 15, 4, 'N'),
('SPGR', 'COD-ERROR-TRANSACCION', 16, 4, 'N'),
('SPGR', 'MENSAJE-RESPUESTA', 17, 40, 'A');
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) VALUES
('SPG', 'DETAIL', 'SUB', 10, NULL, '09'),
('SPG', 'DETAIL', 'TRN', 20, NULL, '0200'),
('SPG', 'DETAIL', 'VER', 30, NULL, '01'),
('SPG', 'DETAIL', 'TIP', 40, NULL, 'MAN'),
('SPG', 'DETAIL', 'CAN', 50, NULL, 'SPG'),
('SPG', 'DETAIL', '_REAL_CHANNEL', 60, NULL, 'SPG'),
('SPG', 'DETAIL', '_NUMEROMENSAJE', 70, NULL, NULL),
('SPG', 'DETAIL', 'CUENTA', 80, NULL, NULL),
('SPG', 'DETAIL', 'VALOR', 90, NULL, NULL),
('SPG', 'DETAIL', 'FORWARD', 100, NULL, NULL),
('DETAIL', 'SPGR', 'ACCT-1-NBR', 10, NULL, NULL);
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) VALUES
('SPG', 'DETAIL', '_NUMEROMENSAJE', 'SOURCE-SEQUENCE-NUMBER', 1),
('SPG', 'DETAIL', 'CUENTA', 'TRANS-ACC-NBR', 1),
('SPG', 'DETAIL', 'VALOR', 'VALOR', 1),
('SPG', 'DETAIL', 'FORWARD', 'FORWARD', 1),
('DETAIL', 'SPGR', 'ACCT-1-NBR', 'CUENTA', 1);
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('SPG', TIMESTAMP '2999-12-31 00:00:00', 'ServiPagos');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('SPG', 'SPGLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4841#XX-XX-XX-XX-XX#0#0#0#0', 'Tramas ServiPagos', 'SPG', '1', '1');
-- BNT (bank interconnection): request BNT, reply BNTR (balances with their sign at the end).
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER) VALUES
('BNT', TIMESTAMP '2999-12-31 00:00:00', 'Interconexion bancaria solicitud', 'com.torravio.uci.channel.transform.parser.baninter.BanInterParser'),
('BNTR', TIMESTAMP '2999-12-31 00:00:00', 'Interconexion bancaria respuesta', 'com.torravio.uci.channel.transform.parser.baninter.BanInterParser');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, LONGITUD, TIPODATO) VALUES
('BNT', 'MESSAGE-TYPE-CODE', 1, 2, 'A'),
('BNT', 'PROTOCOL-HEADER', 2, 4, 'A'),
('BNT', 'SOURCE-FI-NUMBER', 3, 4, 'A'),
('BNT', 'SOURCE-TERMINAL-NUMBER', 4, 4, 'A'),
('BNT', 'SOURCE-SEQUENCE-NUMBER', 5, 6, 'A'),
('BNT', 'MESSAGE-SEQUENCE-NUMBER', 6, 6, 'A'),
('BNT', 'TRANSACTION-CODE', 7, 5, 'A'),
('BNT', 'TRANS-ACC-NBR', 8, 10, 'A'),
('BNT', 'VALOR', 9, 12, 'N'),
('BNT', 'PAYEE-CODE', 10, 4, 'A'),
('BNT', 'PAYEE-ACCOUNT', 11, 10, 'A'),
('BNT', 'FORWARD', 12, 1, 'A'),
('BNTR', 'REPLY-MESSAGE-CODE', 1, 2, 'A'),
('BNTR', 'PROTOCOL-HEADER', 2, 4, 'A'),
('BNTR', 'FILLER', 3, 25, 'A'),
('BNTR', 'ACCT-1-APPL-CODE', 4, 2, 'A'),
('BNTR', 'RESULT-CODE', 5, 4, 'N'),
('BNTR', 'ACCT-1-AVAIL-BAL', 6, 13, 'N'),
('BNTR', 'ACCT-1-CURR-BAL', 7, 13, 'N'),
('BNTR', 'ACCT-2-AVAIL-BAL', 8, 13, 'N'),
('BNTR', 'ACCT-2-CURR-BAL', 9, 13, 'N'),
('BNTR', 'PAYEE-CODE', 10, 4, 'A'),
('BNTR', 'PAYEE-ACCOUNT', 11, 10, 'A');
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) VALUES
('BNT', 'DETAIL', 'SUB', 10, NULL, '09'),
('BNT', 'DETAIL', 'TRN', 20, NULL, '0300'),
('BNT', 'DETAIL', 'VER', 30, NULL, '01'),
('BNT', 'DETAIL', 'TIP', 40, NULL, 'MAN'),
('BNT', 'DETAIL', 'CAN', 50, NULL, 'BNT'),
('BNT', 'DETAIL', '_REAL_CHANNEL', 60, NULL, 'BNT'),
('BNT', 'DETAIL', '_NUMEROMENSAJE', 70, NULL, NULL),
('BNT', 'DETAIL', 'CUENTA', 80, NULL, NULL),
('BNT', 'DETAIL', 'VALOR', 90, NULL, NULL),
('BNT', 'DETAIL', 'FORWARD', 100, NULL, NULL),
('DETAIL', 'BNTR', 'ACCT-1-AVAIL-BAL', 10, NULL, NULL),
('DETAIL', 'BNTR', 'ACCT-1-CURR-BAL', 20, NULL, NULL),
('DETAIL', 'BNTR', 'ACCT-2-AVAIL-BAL', 30, NULL, NULL),
('DETAIL', 'BNTR', 'ACCT-2-CURR-BAL', 40, NULL, NULL);
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) VALUES
('BNT', 'DETAIL', '_NUMEROMENSAJE', 'SOURCE-SEQUENCE-NUMBER', 1),
('BNT', 'DETAIL', 'CUENTA', 'TRANS-ACC-NBR', 1),
('BNT', 'DETAIL', 'VALOR', 'VALOR', 1),
('BNT', 'DETAIL', 'FORWARD', 'FORWARD', 1),
('DETAIL', 'BNTR', 'ACCT-1-AVAIL-BAL', 'SALDODISPONIBLE', 1),
('DETAIL', 'BNTR', 'ACCT-1-CURR-BAL', 'SALDOCONTABLE', 1),
('DETAIL', 'BNTR', 'ACCT-2-AVAIL-BAL', 'SALDODISPONIBLE2', 1),
('DETAIL', 'BNTR', 'ACCT-2-CURR-BAL', 'SALDOCONTABLE2', 1);
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('BNT', TIMESTAMP '2999-12-31 00:00:00', 'Interconexion bancaria');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('BNT', 'BNTLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4842#XX-XX-XX-XX-XX#0#0#0#0', 'Tramas de interconexion bancaria', 'BNT', '1', '1');
-- SPX (ServiPagos XML): request SPX, reply SPXR; a field "section:element" is <section><element> under
-- the root, named as the structure; sections gen (general) and cab (cabecera) are echoed in the reply.
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER) VALUES
('SPX', TIMESTAMP '2999-12-31 00:00:00', 'ServiPagos XML solicitud', 'com.torravio.uci.channel.transform.parser.spagos.SPagosParserXML'),
('SPXR', TIMESTAMP '2999-12-31 00:00:00', 'ServiPagos XML respuesta', 'com.torravio.uci.channel.transform.parser.spagos.SPagosParserXML');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, TIPODATO) VALUES
('SPX', 'gen:gen_canal', 1, 'A'),
('SPX', 'gen:gen_fecha', 2, 'A'),
('SPX', 'cab:cab_secuencia', 3, 'A'),
('SPX', 'cab:cab_terminal', 4, 'A'),
('SPX', 'tra:tra_cuenta', 5, 'A'),
('SPX', 'tra:tra_valor', 6, 'A'),
('SPX', 'tra:tra_forward', 7, 'A'),
('SPXR', 'gen:gen_canal', 1, 'A'),
('SPXR', 'gen:gen_fecha', 2, 'A'),
('SPXR', 'cab:cab_secuencia', 3, 'A'),
('SPXR', 'cab:cab_terminal', 4, 'A'),
('SPXR', 'tra:tra_cuenta', 5, 'A'),
('SPXR', 'tra:tra_error_global', 6, 'A'),
('SPXR', 'tra:tra_error_transaccion', 7, 'A'),
('SPXR', 'tra:tra_mensaje', 8, 'A');
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) VALUES
('SPX', 'DETAIL', 'SUB', 10, NULL, '09'),
('SPX', 'DETAIL', 'TRN', 20, NULL, '0200'),
('SPX', 'DETAIL', 'VER', 30, NULL, '01'),
('SPX', 'DETAIL', 'TIP', 40, NULL, 'MAN'),
('SPX', 'DETAIL', 'CAN', 50, NULL, 'SPX'),
('SPX', 'DETAIL', '_REAL_CHANNEL', 60, NULL, 'SPX'),
('SPX', 'DETAIL', '_NUMEROMENSAJE', 70, NULL, NULL),
('SPX', 'DETAIL', 'CUENTA', 80, NULL, NULL),
('SPX', 'DETAIL', 'VALOR', 90, NULL, NULL),
('SPX', 'DETAIL', 'FORWARD', 100, NULL, NULL),
('DETAIL', 'SPXR', 'tra:tra_cuenta', 10, NULL, NULL);
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) VALUES
('SPX', 'DETAIL', '_NUMEROMENSAJE', 'cab:cab_secuencia', 1),
('SPX', 'DETAIL', 'CUENTA', 'tra:tra_cuenta', 1),
('SPX', 'DETAIL', 'VALOR', 'tra:tra_valor', 1),
('SPX', 'DETAIL', 'FORWARD', 'tra:tra_forward', 1),
('DETAIL', 'SPXR', 'tra:tra_cuenta', 'CUENTA', 1);
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('SPX', TIMESTAMP '2999-12-31 00:00:00', 'ServiPagos XML');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('SPX', 'SPXLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4843#XX-XX-XX-XX-XX#0#0#0#0', 'Tramas XML ServiPagos', 'SPX', '1', '1');
-- MDN (MediaNet point of sale): request MDN, reply MDNR; fields named by their ISO 8583 number.
INSERT INTO TESTRUCTURAMENSAJE (CESTRUCTURA, FHASTA, DESCRIPCION, PARSER) VALUES
('MDN', TIMESTAMP '2999-12-31 00:00:00', 'MediaNet solicitud', 'com.torravio.uci.channel.transform.parser.medianet.MediaNetParser'),
('MDNR', TIMESTAMP '2999-12-31 00:00:00', 'MediaNet respuesta', 'com.torravio.uci.channel.transform.parser.medianet.MediaNetParser');
INSERT INTO TESTRUCTURAMENSAJECAMPOS (CESTRUCTURA, CCAMPO, ORDEN, LONGITUD, TIPODATO) VALUES
('MDN', 'caracter', 1, 1, 'A'),
('MDN', 'tpdu_destino', 2, 4, 'A'),
('MDN', 'tpdu_origen', 3, 4, 'A'),
('MDN', 'message_type', 4, 4, 'A'),
('MDN', '3', 5, 6, 'A'),
('MDN', '4', 6, 12, 'N'),
('MDN', '11', 7, 6, 'A'),
('MDN', '12', 8, 6, 'A'),
('MDN', '13', 9, 4, 'A'),
('MDN', '35', 10, 37, 'A'),
('MDN', '41', 11, 8, 'A'),
('MDN', '52', 12, 16, 'A'),
('MDNR', 'caracter', 1, 1, 'A'),
('MDNR', 'tpdu_destino', 2, 4, 'A'),
('MDNR', 'tpdu_origen', 3, 4, 'A'),
('MDNR', 'message_type', 4, 4, 'A'),
('MDNR', '3', 5, 6, 'A'),
('MDNR', '4', 6, 12, 'N'),
('MDNR', '11', 7, 6, 'A'),
('MDNR', '12', 8, 6, 'A'),
('MDNR', '13', 9, 4, 'A'),
('MDNR', '39', 10, 2, 'N'),
('MDNR', '41', 11, 8, 'A');
INSERT INTO TMAPEODESTINO (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, ORDEN, TRANSFORMACION, VALORFIJO) VALUES
('MDN', 'DETAIL', 'SUB', 10, NULL, '09'),
('MDN', 'DETAIL', 'TRN', 20, NULL, '0400'),
('MDN', 'DETAIL', 'VER', 30, NULL, '01'),
('MDN', 'DETAIL', 'TIP', 40, NULL, 'MAN'),
('MDN', 'DETAIL', 'CAN', 50, NULL, 'MDN'),
('MDN', 'DETAIL', '_REAL_CHANNEL', 60, NULL, 'MDN'),
('MDN', 'DETAIL', 'VALOR', 70, NULL, NULL),
('MDN', 'DETAIL', 'TERMINAL', 80, NULL, NULL),
('DETAIL', 'MDNR', '4', 10, NULL, NULL);
INSERT INTO TMAPEOCAMPOORIGEN (CESTRUCTURAORIGEN, CESTRUCTURADESTINO, CAMPODESTINO, CAMPOORIGEN, ORDEN) VALUES
('MDN', 'DETAIL', 'VALOR', '4', 1),
('MDN', 'DETAIL', 'TERMINAL', '41', 1),
('DETAIL', 'MDNR', '4', 'VALOR', 1);
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('MDN', TIMESTAMP '2999-12-31 00:00:00', 'MediaNet');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('MDN', 'MDNLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4844#XX-XX-XX-XX-XX#0#0#0#0', 'Tramas MediaNet', 'MDN', '1', '1');
-- SIA (teller system) and TPR: reply carriers; a frame from the device goes to the MessageSender
-- waiting for its identifier (SIA: the first 40 characters, trimmed; TPR: the first 10).
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('SIA', TIMESTAMP '2999-12-31 00:00:00', 'Sistema de cajas');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('TPR', TIMESTAMP '2999-12-31 00:00:00', 'Alertas TPR');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('SIA', 'SIAINTELLER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4845#XX-XX-XX-XX-XX#0#0#0#0', 'Sistema de cajas', 'SIA', '1', '1'),
('TPR', 'TPRLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4846#XX-XX-XX-XX-XX#0#0#0#0', 'Alertas TPR', 'TPR', '1', '1');
