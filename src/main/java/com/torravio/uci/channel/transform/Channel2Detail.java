package com.torravio.uci.channel.transform;

import com.torravio.dto.management.Detail;
import com.torravio.uci.core.transform.TransformData;
import com.torravio.uci.core.transform.mapping.Mapper;
import com.torravio.uci.core.transform.parser.DetailParser;
import com.torravio.uci.core.transform.parser.Parser;

import java.io.Serializable;

/**
 * Transformacion entre la trama de un canal de red de pagos y un Detail, por las estructuras
 * registradas del canal: la de la solicitud (transform: trama a Detail) y la de la respuesta
 * (reverse: Detail a trama), y sus mapeos con la estructura DETAIL.
 */
public abstract class Channel2Detail {

	private final String requestStructure;

	private final String responseStructure;

	protected Channel2Detail(String pRequestStructure, String pResponseStructure) {
		this.requestStructure = pRequestStructure;
		this.responseStructure = pResponseStructure;
	}

	/**
	 * Lee la trama con el parser de la estructura de solicitud y la mapea a un Detail.
	 */
	public TransformData transform(Serializable pMessage, Object pOptions) throws Exception {
		Parser parser = Parser.getInstance(this.requestStructure);
		parser.parse(pMessage);
		Parser detail = new Mapper(parser, new DetailParser()).getDestiny();
		return new TransformData(parser, detail.serialize());
	}

	/**
	 * Mapea el Detail de respuesta a la estructura de respuesta; el codigo y el mensaje de la
	 * respuesta del Detail van a los campos que fija el canal (setResponse).
	 */
	public TransformData reverse(Detail pDetail, Object pOptions, Serializable pRequest, Serializable pMessage) throws Exception {
		DetailParser origin = new DetailParser();
		origin.parse(pDetail);
		Parser parser = new Mapper(origin, Parser.getInstance(this.responseStructure)).getDestiny();
		if (pDetail.getResponse() != null) {
			setResponse(parser, pDetail.getResponse().getCode(), pDetail.getResponse().getUserMessage());
		}
		return new TransformData(parser, parser.serialize());
	}

	/**
	 * Pone el codigo y el mensaje de la respuesta de la central en la trama de respuesta.
	 */
	protected abstract void setResponse(Parser pParser, String pCode, String pMessage) throws Exception;
}
