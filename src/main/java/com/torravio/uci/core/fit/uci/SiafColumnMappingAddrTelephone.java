/*
 * Translates one address-and-telephone field at a time into target column names and fixed-width
 * values, through fixField. fixField looks up the field's upper-cased name in a map built from the
 * enum constants and passes the resulting column to every fix step. Each step acts only when the
 * column is its own, padding or cutting text to the width it needs. The values map holds state
 * across calls: country, province, city, phone type and number are kept there under helper keys,
 * and the city name or phone column is added only once all the fields it depends on have arrived,
 * in any order. Every field of one record must therefore go through the same colums and values.
 */
package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.loc.Tcity;
import com.torravio.hb.persistence.loc.TcityKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public enum SiafColumnMappingAddrTelephone
{
	/**
	 * Each constant pairs an incoming field name with a target column; only direc1, cpais,
	 * cciudad, cprovincia, codigozip5, ctipotelefono, numerotelefono, codigoarea and consec have a
	 * fix step, so fields mapped to USARMAP, tipdoc or docume add nothing.
	 */
	USARMAP("USARMAP",									"USARMAP"),
	CTIPOIDENTIFICACION("CTIPOIDENTIFICACION",			"tipdoc"),
	IDENTIFICACION("IDENTIFICACION",					"docume"),
	DIRECCION("DIRECCION",								"direc1"),
	CPAIS("CPAIS",										"cpais"),
	CCIUDAD("CCIUDAD",									"cciudad"),
	CPROVINCIA("CPROVINCIA",							"cprovincia"),
	CODIGOZIP5("CODIGOZIP5",							"codigozip5"),
	CTIPOTELEFONO("CTIPOTELEFONO",						"ctipotelefono"),
	NUMEROTELEFONO("NUMEROTELEFONO",					"numerotelefono"),
	CODIGOAREA("CODIGOAREA", 							"codigoarea"),
	STELEFONO("STELEFONO" ,								"consec");

	/**
	 * Stored as given; the getters upper-case the incoming name and lower-case the target name, so
	 * lookups ignore case on both sides.
	 */
	private String columBantec;
	private String columSiaf;

	private SiafColumnMappingAddrTelephone(String pColumBantec, String pcolumSiaf)
	{
		columBantec=pColumBantec;
		columSiaf=pcolumSiaf;
	}

	/**
	 * Iterates values() rather than using this, so every constant builds the same map of
	 * upper-cased incoming name to lower-cased target column.
	 */
	public Map<String, String> getMappingColum(){

		Map<String, String> colums = new HashMap<String, String>();

		for (SiafColumnMappingAddrTelephone mapping:this.values()){
			colums.put(mapping.getColumBantec(), mapping.getColumSiaf());
		}

		return colums;

	}

	public String getColumBantec() {
		return columBantec.toUpperCase();
	}

	public String getColumSiaf() {
		return columSiaf.toLowerCase();
	}

	/**
	 * setLength pads with NUL characters or truncates, and the NULs then become blanks: ("ab", 4)
	 * gives "ab  " and ("abcdef", 3) gives "abc".
	 */
	private String completeLength(String pCampo, Integer pLargo)
	{
		  StringBuffer cadena = new StringBuffer(pCampo);

		  cadena.setLength(pLargo);

		  return cadena.toString().replace('\0',' ');
	}

	/**
	 * Null values are dropped, so a column is listed only together with a value for it.
	 */
	private void addColumValues(String colum, Object value, Collection<String> colums, Map<String, Object> values)
	{
		if(value!=null){
			colums.add(colum);
			values.put(colum, value);
		}

	}

	/**
	 * Returns the text beyond the first 35 characters as a 35-character block: for an 80-character
	 * address it is characters 35 to 69, characters from 70 on are lost, and an address of 35
	 * characters or fewer yields 35 blanks.
	 */
	private String getDirec2(String address)
	{
		String nombr2="";
		if(address.length()>35 ){
			nombr2=address.substring(35, address.length());
		}
		return completeLength(nombr2, 35);
	}

	/**
	 * Splits one address into two 35-character columns, direc1 and direc2.
	 */
	private void fixDireccion(Field pfield, Collection<String> colums, Map<String, Object> values, String colum)
	{

		if (colum.compareTo(DIRECCION.getColumSiaf())==0){
			String direc1=pfield.getStringValue();
			String direc2=getDirec2(direc1);
			direc1=completeLength(direc1, 35);
			addColumValues("direc1", direc1, colums, values);
			addColumValues("direc2", direc2, colums, values);
		}
	}

	/**
	 * If any of the three codes is missing, or no city row matches them, the name is 20 blanks.
	 */
	private String obtainCity(Detail d, String pCpais, String pCprovincia, String pCciudad) throws Exception {
		String ciudad = "";
		if (pCpais != null && pCprovincia != null && pCciudad != null) {
			// The city row is keyed by the request language, the three codes and the default
			// expiry timestamp.
			TcityKey c = new TcityKey(d.getLanguage(), pCpais, pCprovincia,pCciudad,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tcity tciudad = (Tcity) Helper.getBean(Tcity.class, c);
			ciudad = tciudad!=null && tciudad.getNombre()!=null?tciudad.getNombre():"";
		}
		return completeLength(ciudad, 20);

	}



	/**
	 * Runs after each code arrives, but looks up the city only when the country, province and city
	 * codes are all present in values.
	 */
	private void checkCiudad(Detail detail, Collection<String> colums,
			Map<String, Object> values) throws Exception {

		if (values.get("codPais")!=null && values.get("codProv")!=null && values.get("codCiu")!=null){
			String ciudad=obtainCity(detail,
					values.get("codPais").toString(),
					values.get("codProv").toString(),
					values.get("codCiu").toString());
			addColumValues("ciudad", completeLength(ciudad, 20), colums, values);
		}

	}


	private void fixCpais(Detail detail, Field pfield, Collection<String> colums, Map<String, Object> values, String colum) throws Exception
	{
		if (colum.compareTo(CPAIS.getColumSiaf())==0){
			// A null code is stored as an empty string, so it still counts as present and the
			// lookup then runs with it.
			values.put("codPais", pfield.getStringValue()!=null?pfield.getStringValue():"");
			checkCiudad(detail, colums, values);
		}
	}

	private void fixCprovincia(Detail detail, Field pfield, Collection<String> colums, Map<String, Object> values,String colum) throws Exception {
		if (colum.compareTo(CPROVINCIA.getColumSiaf())==0){
			values.put("codProv", pfield.getStringValue()!=null?pfield.getStringValue():"");
			checkCiudad(detail, colums, values);
		}
	}

	private void fixCciudad(Detail detail, Field pfield, Collection<String> colums, Map<String, Object> values, String colum) throws Exception {
		if (colum.compareTo(CCIUDAD.getColumSiaf())==0){
			values.put("codCiu", pfield.getStringValue()!=null?pfield.getStringValue():"");
			checkCiudad(detail, colums, values);

		}
	}

	/**
	 * Only one of the three steps matches a given column; the others return without touching
	 * values.
	 */
	private void fixPaisCiudadProvincia(Detail detail, Field pfield, Collection<String> colums, Map<String, Object> values, String colum) throws Exception{

			fixCpais(detail, pfield, colums, values, colum);
			fixCprovincia(detail, pfield, colums, values, colum);
			fixCciudad(detail, pfield, colums, values, colum);
	}


	private void fixCODIGOZIP5(Field pfield, Collection<String> colums, Map<String, Object> values, String colum)
	{
		// The postal code goes to the codpos column, padded or cut to 10 characters; a null value
		// becomes 10 blanks.
		if (colum.compareTo(CODIGOZIP5.getColumSiaf())==0){
			String valor=pfield.getStringValue()!=null?pfield.getStringValue():"";

			valor=completeLength(valor, 10);

			addColumValues("codpos", valor,colums, values);
		}
	}

	/**
	 * The translated type names the output column and the number is its value, so "TEL" with
	 * "2345678" adds column telefo holding "2345678   ".
	 */
	private void checkFixTelefono(Collection<String> colums, Map<String, Object> values){

		if ( values.get("telefono")!=null && values.get("ctipotel")!=null ){
			addColumValues(values.get("ctipotel").toString(), values.get("telefono"), colums, values);
		}

	}

	private void fixCtipoTelefono(Field pfield, Collection<String> colums, Map<String, Object> values,String colum)
	{

		if (colum.compareTo(CTIPOTELEFONO.getColumSiaf())==0){
				
			// TEL, FAX and CEL become telefo, fax and telex wherever they occur in the type; any
			// other text is kept as it is and becomes the column name.
			String campo = pfield.getStringValue().replaceAll("TEL","telefo").replaceAll("FAX", "fax").replaceAll("CEL", "telex");
			
			values.put("ctipotel", campo);
			
			checkFixTelefono(colums, values);
		}
	}


	private void fixNumeroTelefono(Field pfield, Collection<String> colums, Map<String, Object> values,String colum)
	{
		if (colum.compareTo(NUMEROTELEFONO.getColumSiaf())==0){

			// The number is padded or cut to 10 characters before it is kept for pairing with the
			// type.
			values.put("telefono", completeLength(pfield.getStringValue(), 10));
			checkFixTelefono(colums, values);


		}
	}

	private void fixCodigoARrea(Field pfield, Collection<String> colums, Map<String, Object> values,String colum)
	{
		if (colum.compareTo(CODIGOAREA.getColumSiaf())==0){
			// A null area becomes 0, and the number is padded or cut to 3 characters: 2 gives "2
			// " and 1234 gives "123".
			Integer valor=pfield.getIntegerValue()!=null?pfield.getIntegerValue().intValue():0;

			String valor1=completeLength(String.valueOf(valor), 3);

			addColumValues("area", valor1, colums, values);
		}
	}

	private void fixConsec(Field pfield, Collection<String> colums, Map<String, Object> values, String colum)
	{

		// Written directly rather than through addColumValues, so consec is listed whatever
		// getIntegerValue returns.
		if (colum.compareTo(STELEFONO.getColumSiaf())==0){
			Integer consec = pfield.getIntegerValue();
			colums.add("consec");
			values.put("consec", consec);
		}
	}

	//no usar con otro fixfield de otra clase, ya que se imparten los unicos campos para esta clase
	//desarrollar otro con el arreglo diccionario respectivo
	public void fixField(Field pfield, Detail detail, Collection<String> colums, Map<String, Object> values) throws Exception
	{

		// The map is rebuilt on every call.
		Map <String, String>mapeo= getMappingColum();

		String colum=mapeo.get(pfield.getName().toUpperCase());

		Object valor=pfield.getValue();

		// Fields with no mapping or a null value are ignored.
		if (colum!=null && valor!=null){

			colum=colum.toLowerCase();

			// All seven steps receive the column, and each checks it against its own target
			// column, so at most one of them acts.
			fixDireccion(pfield, colums, values, colum);
			fixPaisCiudadProvincia(detail, pfield, colums, values, colum);
			fixCODIGOZIP5(pfield, colums, values, colum);
			fixCtipoTelefono(pfield, colums, values, colum);
			fixNumeroTelefono(pfield, colums, values, colum);
			fixCodigoARrea(pfield, colums, values, colum);
			fixConsec(pfield, colums, values, colum);
		}
	}
}
