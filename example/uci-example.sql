-- Example configuration: channel ECO (UCIECO echoes each message) with one device of each
-- connector, on local ports.
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('ECO', TIMESTAMP '2999-12-31 00:00:00', 'Canal de eco');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('ECO', 'ECOLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4801#XX-XX-XX-XX-XX#0#0#0#0', 'Servidor TCP de eco', 'ECO', '1', '1'),
('ECO', 'ECORQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4802#XX-XX-XX-XX-XX#5#10#0#0', 'Servidor TCP Rq/Rs de eco', 'ECO', '1', '1'),
('ECO', 'ECOCLIENT', 'com.torravio.uci.server.tcp.client.Client', 'C#CLIENT#127.0.0.1#4803#XX-XX-XX-XX-XX#0#0#0#0', 'Cliente TCP de eco', 'ECO', '1', '1'),
('ECO', 'ECOHTTP', 'com.torravio.uci.server.tcp.http.HttpController', 'eco#30', 'Conector HTTP de eco', 'ECO', '1', '1');
-- Channel FIT: one device per core connector (the core stand-in: JNDI names FitFacade and
-- BatchFacade, socket server FitServer on port 4810); torravio.device in uci.properties names one.
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('FIT', TIMESTAMP '2999-12-31 00:00:00', 'Central');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('FIT', 'FITEJB', 'com.torravio.uci.server.fit.UCITorravio', '#iiop://127.0.0.1:3700#uci#uci#com.torravio.facade.ejb.CoreInitialContextFactory#FitFacade', 'Central por EJB', 'FIT', '1', '1'),
('FIT', 'FITLOCAL', 'com.torravio.uci.server.fit.UCITorravioLocal', 'FitFacade', 'Central por EJB local', 'FIT', '1', '1'),
('FIT', 'FITBATCH', 'com.torravio.uci.server.fit.UCITorravioBatch', '#iiop://127.0.0.1:3700#uci#uci#com.torravio.facade.ejb.CoreInitialContextFactory#BatchFacade', 'Central batch', 'FIT', '1', '1'),
('FIT', 'FITSOCKET', 'com.torravio.uci.server.fit.UCITorravioSocket', '#127.0.0.1#4810#30', 'Central por socket', 'FIT', '1', '1');
-- Detail channels: Detail XML text (header 0)
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('WF1', TIMESTAMP '2999-12-31 00:00:00', 'Detail como FIT');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('WF1', 'WF1LISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4811#XX-XX-XX-XX-XX#0#0#0#0', 'Detail XML', 'WF1', '1', '1');
-- Detail channels that read Java objects (header 6, UCIClient: uciclient.properties names port 4812)
-- and XML text (header 0)
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('WEB', TIMESTAMP '2999-12-31 00:00:00', 'Detail web');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('LTE', TIMESTAMP '2999-12-31 00:00:00', 'Lotes');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('PC', TIMESTAMP '2999-12-31 00:00:00', 'Detail PC');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('TRG', TIMESTAMP '2999-12-31 00:00:00', 'Trigger y ATM');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('XML', TIMESTAMP '2999-12-31 00:00:00', 'Detail XML');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('WEB', 'WEBRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4812#XX-XX-XX-XX-XX#6#10#0#0', 'Detail web (UCIClient)', 'WEB', '1', '1'),
('LTE', 'LTERQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4813#XX-XX-XX-XX-XX#6#10#0#0', 'Lotes', 'LTE', '1', '1'),
('PC', 'PCRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4814#XX-XX-XX-XX-XX#6#10#0#0', 'Detail PC', 'PC', '1', '1'),
('TRG', 'TRGRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#30000#XX-XX-XX-XX-XX#6#10#0#0', 'Trigger y ATM', 'TRG', '1', '1'),
('XML', 'XMLLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4815#XX-XX-XX-XX-XX#0#0#0#0', 'Detail XML', 'XML', '1', '1');
-- SIF: Detail XML text (header 0), the reply goes to device SIFOUT (the same listener here);
-- WSC: text "<id>:<data>" (header 0) answers the send waiting for <id>; SND: a UCIMessage (header 6)
-- goes to the device it names (a Detail of type RT through UCITSP)
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('SIF', TIMESTAMP '2999-12-31 00:00:00', 'Detail SIF');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('WSC', TIMESTAMP '2999-12-31 00:00:00', 'Respuestas por identificador');
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('SND', TIMESTAMP '2999-12-31 00:00:00', 'Envio a dispositivos');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('SIF', 'SIFOUT', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4816#XX-XX-XX-XX-XX#0#0#0#0', 'Detail SIF', 'SIF', '1', '1'),
('WSC', 'WSCLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4817#XX-XX-XX-XX-XX#0#0#0#0', 'Respuestas por identificador', 'WSC', '1', '1'),
('SND', 'SNDRQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4818#XX-XX-XX-XX-XX#6#10#0#0', 'Envio a dispositivos (UCIMessage)', 'SND', '1', '1');
-- User ANA (current, active): the core's sign-in service (SignInToken, 03/0100/01) issues her the
-- token that the web-service beans ask for
INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, CESTATUSUSUARIO) VALUES ('ANA', TIMESTAMP '2999-12-31 00:00:00', 'ACT');
