-- Example configuration: channel ECO (UCIECO echoes each message) with one device of each
-- connector, on local ports.
INSERT INTO TCANALES (CCANAL, FHASTA, DESCRIPCION) VALUES ('ECO', TIMESTAMP '2999-12-31 00:00:00', 'Canal de eco');
INSERT INTO TDISPOSITIVO (CCANAL, CDISPOSITIVO, CONTROLADOR, PARAMETROS, DESCRIPCION, AGRUPAMIENTO, INICIOAUTOMATICO, ENLINEA) VALUES
('ECO', 'ECOLISTENER', 'com.torravio.uci.server.tcp.server.Listener', 'S#LISTENER#*.*.*.*#4801#XX-XX-XX-XX-XX#0#0#0#0', 'Servidor TCP de eco', 'ECO', '1', '1'),
('ECO', 'ECORQRS', 'com.torravio.uci.server.tcp.rqrs.UCIListenerRqRs', 'S#LISTENER#*.*.*.*#4802#XX-XX-XX-XX-XX#5#10#0#0', 'Servidor TCP Rq/Rs de eco', 'ECO', '1', '1'),
('ECO', 'ECOCLIENT', 'com.torravio.uci.server.tcp.client.Client', 'C#CLIENT#127.0.0.1#4803#XX-XX-XX-XX-XX#0#0#0#0', 'Cliente TCP de eco', 'ECO', '1', '1'),
('ECO', 'ECOHTTP', 'com.torravio.uci.server.tcp.http.HttpController', 'eco#30', 'Conector HTTP de eco', 'ECO', '1', '1');
