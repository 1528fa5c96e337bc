package com.torravio.uci.core.transform.parser;

import com.torravio.dto.management.Detail;

import java.io.Serializable;

/**
 * Parser de un Detail: un Detail o su XML.
 */
public class DetailParser extends Parser {

	private Detail detail;

	@Override
	public void parse(Serializable pMessage) throws Exception {
		this.detail = (pMessage instanceof Detail) ? (Detail) pMessage : Detail.valueOf(String.valueOf(pMessage));
	}

	@Override
	public Serializable serialize() throws Exception {
		return this.detail;
	}
}
