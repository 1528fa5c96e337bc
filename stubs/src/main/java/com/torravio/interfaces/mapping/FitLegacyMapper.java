// Stand-in for the core banking framework's FitLegacyMapper (outside code that cannot be had):
// a Detail of a transaction mapped to the legacy core goes to the legacy core stand-in through
// the project's LegacyParser (template legacy/<mapping code>.fml on the classpath); any other
// Detail is returned as it is.
package com.torravio.interfaces.mapping;

import com.TorraVio.xml.Mensaje.MensajeXml;
import com.TorraVio.xml.Parser.ParserMensaje;
import com.torravio.dto.management.Detail;
import com.torravio.interfaces.common.LegacyHelper;
import com.torravio.interfaces.legacy.LegacyCoreServer;
import com.torravio.uci.core.transform.parser.LegacyParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class FitLegacyMapper {

	public Detail process(Detail pDetail) throws Exception {
		String code = LegacyHelper.getMappingCode(pDetail);
		if (code == null) {
			return pDetail;
		}
		MensajeXml template = ParserMensaje.parseString(template(code));
		MensajeXml request = new LegacyParser(pDetail, template, code).parseFit2ToFit1();
		MensajeXml answer = LegacyCoreServer.process(request);
		return new LegacyParser(pDetail, answer, code).parseFit1ToFit2();
	}

	private static String template(String pCode) throws Exception {
		String name = "legacy/" + pCode + ".fml";
		try (InputStream in = FitLegacyMapper.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("No se encuentra la plantilla del legado " + name);
			}
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}
}
