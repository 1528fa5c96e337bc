package com.torravio.uci.core.fit.uci;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.loc.Tcountry;
import com.torravio.hb.persistence.loc.TcountryKey;
import com.torravio.uci.client.UCILogger;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public enum SiafColumnMapping {

    USARMAP("USARMAP","USARMAP"),IDENTIFICACION("IDENTIFICACION","docume"),CUSUARIO_OFICIALPERSONA(
    		"CUSUARIO_OFICIALPERSONA","ofictr"),CCATEGORIATRATO("CCATEGORIATRATO","tiprel"),CTIPOIDENTIFICACION(
    				"CTIPOIDENTIFICACION","tipdoc"),CPAIS("CPAIS","nacion"),NOMBRELEGAL("NOMBRELEGAL","nombrelegal"),CSECTOECONOMICO(
    						"CSECTORECONOMICO","csectoreconomico"),CTIPOBANCA("CTIPOBANCA",
    								"segmen"),CESTATUSPERSONA("CESTATUSPERSONA",
    										"estcli"),OBSERVACIONES("OBSERVACIONES","observ"),GENERO("GENERO",
    												"sexo"),TIPODOMICILIO("TIPODOMICILIO",
    														"indic5"),FNACIMIENTO("FNACIMIENTO",
    																"fnacimiento"),CESTADOCIVIL("CESTADOCIVIL",
    																		"edociv"),FCONSTITUCION("FCONSTITUCION",
    																				"fconstitucion"),CPROVINCIA_NACIMIENTO(
    																						"CPROVINCIA_NACIMIENTO",
    																						"cprovincia_nacimiento"),CCIUDAD_NACIMIENTO(
    																								"CCIUDAD_NACIMIENTO",
    																								"cciudad_nacimiento"),CBARRIO_NACIMIENTO(
    																										"CBARRIO_NACIMIENTO",
    																										"cbarrio_nacimiento"),NUMEROCARGAS(
    																												"NUMEROCARGAS",
    																												"numerocargas"),CPROFESION(
    																														"CPROFESION",
    																														"cprofesion"),CNIVELEDUCACION(
    																																"CNIVELEDUCACION",
    																																"cniveleducacion"),EXONERADOIMPUESTO(
    																																		"EXONERADOIMPUESTO",
    																																		"indic3");

    private final String HQL_TMAPEOUSUARIOS="SELECT t.pk.codigousuario " +
                                "FROM com.torravio.hb.persistence.uci.Tusermapping t " +
                                "WHERE " +
                                "t.pk.fhasta = fncfhasta " +
                                "AND t.pk.ctipobanca = '1' " +
                                "AND t.pk.codigocaja = '1' " +
                                "AND t.cusuario = :cusuario";

    private String columBantec;
    private String columSiaf;
    
    SiafColumnMapping(String pColumBantec,String pcolumSiaf){
        this.columBantec=pColumBantec;
        this.columSiaf=pcolumSiaf;
    }
    public String getColumBantec(){
        return this.columBantec;
    }
    
    public String getColumSiaf(){
        return this.columSiaf;
    }
    
    public Map<String,String> getMappingColum(){
        Map<String,String> colums = new HashMap<String,String>();
        for(SiafColumnMapping mapping: SiafColumnMapping.values()){
            colums.put(mapping.getColumBantec(),mapping.getColumSiaf());
        }
        return colums;
    }
    // Truncates or pads with spaces to the given length
    private String completeLength(String pCampo,Integer pLargo){
        StringBuffer cadena= new StringBuffer(pCampo);
        cadena.setLength(pLargo);
        return cadena.toString().replace('\u0000',' ');
    }
    // CED/RUC -> N, EXT -> E, any other code -> G
    private String obtainIdtype(String ctipoid){
        return ctipoid.replaceAll("^CED$|^RUC$", "N").replaceAll("^EXT$", "E").replaceAll("\\w\\w+", "G");
    }
    private String obtainNationality(Detail pdetail,String pCpais) throws Exception{
        TcountryKey keyContry = new TcountryKey(pdetail.getLanguage(), pCpais, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tcountry tpais = (Tcountry) Helper.getBean(Tcountry.class, keyContry);
        return completeLength(tpais.getNacionalidad(),15);
    }
    // EMP -> 2, PRS -> 4, any other category -> 1
    private Integer obtainRelation(String ccategoria){
        return Integer.valueOf(ccategoria.replaceAll("^EMP$", "2").replaceAll("^PRS$", "4").replaceAll("\\w\\w+","1"));
    }
    private void fixTipoIdentificacion(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(CTIPOIDENTIFICACION.getColumSiaf())==0){
            String ctipoid= pfield.getStringValue();
            Character tipdoc =obtainIdtype(ctipoid).charAt(0);
            colums.add(colum);
            values.put(colum, tipdoc);
        }
    }
    private void fixIdentificacion(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(IDENTIFICACION.getColumSiaf())==0){
            String identificacion = pfield.getStringValue();
            identificacion=identificacion.replaceAll("[a-zA-Z]", "9");
            BigDecimal value =(BigDecimal) BeanManager.convertObject(identificacion, BigDecimal.class);
            colums.add(colum);
            values.put(colum, value);
        }
    }
    private void fixCPAIS(Field pfield,Collection<String> colums,Map<String,Object> values,Detail detail,String colum) throws Exception{
        if(colum.compareTo(CPAIS.getColumSiaf())==0){
            String cpais = pfield.getStringValue();
            String nacion = obtainNationality(detail,cpais);            
            colums.add(colum);
            values.put(colum,nacion);
        }
    }
    private String getNombr2(String nombr1){
        String nombr2="";
        if(nombr1.length()>40){
            nombr2 = nombr1.substring(40,nombr1.length());
        }
        return completeLength(nombr2, 40);
    }
    private void fixNombreLegal(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(NOMBRELEGAL.getColumSiaf())==0){
        String nombr1=pfield.getStringValue();
        String nombr2 ="";
        nombr2 = getNombr2(nombr1);
        nombr1 = completeLength(nombr1, 40);
        colums.add("nombr1");
        values.put("nombr1",nombr1);
        colums.add("nombr2");
        values.put("nombr2",nombr2);
        }
    }
    private void fixCusuarioOficial(Field pfield,Collection<String> colums,Map<String,Object> values, String colum,Detail pdetail){
        if(colum.compareTo(CUSUARIO_OFICIALPERSONA.getColumSiaf())==0){
            String cusuarioOficial = pfield.getStringValue();
            String ofictr ="";
            values.put("ofiNombre",cusuarioOficial);
            try{
                UtilHB utilhb = new UtilHB();
                utilhb.setSentence(HQL_TMAPEOUSUARIOS);
                utilhb.setString("cusuario", cusuarioOficial);
                ofictr=(String) utilhb.getObject();
                ofictr=completeLength(ofictr, 5);
                colums.add(colum);
                values.put(colum,ofictr);
            }catch(Exception e){
                UCILogger.getInstance().debug(e.toString());
            }
        }
    }
    private void fixCategoriaTrato(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(CCATEGORIATRATO.getColumSiaf())==0){
            String ccategoria = pfield.getStringValue();
            Integer tiprel = obtainRelation(ccategoria) ;            
            colums.add(colum);
            values.put(colum, tiprel);
        }
    }
    private void fixSectoEconomico(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(CSECTOECONOMICO.getColumSiaf())==0){
            String actividad = pfield.getStringValue();
            UCILogger.getInstance().info("<><><><><>"+actividad+"<><><><>");
            // First character is the sector, the next two the subsector
            String subsector=new StringBuffer().append(actividad.charAt(1)).toString()+new StringBuffer().append(actividad.charAt(2));
            Integer secto0 = (Integer) BeanManager.convertObject(actividad.charAt(0),Integer.class);
            Integer secto1 = (Integer) BeanManager.convertObject(subsector,Integer.class);
            colums.add("secto0");values.put("secto0",secto0);
            colums.add("secto1");values.put("secto1",secto1);
            
        }
    }
    private void fixCtipoBanca(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(CTIPOBANCA.getColumSiaf())==0){
            colums.add(colum);
            values.put(colum,"2");
        }
    }
    private void fixCestatusPersona(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(CESTATUSPERSONA.getColumSiaf())==0){
            String estcli=pfield.getStringValue();
            if (!estcli.matches("^1$|^0$|^2$"))
                estcli="1";
            colums.add(colum);
            values.put(colum,estcli);
        }
    }
    private void fixObservaciones(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(OBSERVACIONES.getColumSiaf())==0){
            String observ = pfield.getStringValue();
            observ=completeLength(observ, 40);
            colums.add(colum);
            values.put(colum,observ);
        }
    }
    private void fixGenero(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(GENERO.getColumSiaf())==0){
            colums.add(colum);
            values.put(colum,pfield.getStringValue());
        }
    }
    // P -> 100, A -> 200, F -> 300, O -> 400, any other letter -> 0
    private Integer obtainHome(char domicilio){
        return Integer.valueOf(new StringBuffer().append(domicilio).toString().replace("P","100").replace("A", "200").replace("F", "300").replace("O", "400").replaceAll("[a-zA-Z]+","0"));
    }
    private void fixtipoDomicilio(Field pfield,Collection<String> colums,Map<String,Object> values, String colum)throws Exception{
        if(colum.compareTo(TIPODOMICILIO.getColumSiaf())==0){
            char domicilio=pfield.getStringValue().charAt(0);
            Integer indic5 = obtainHome(domicilio);            
            colums.add("indic5");
            values.put("indic5",indic5);
        }
    }
    private void fixFechaNacimiento(Field pfield,Collection<String> colums,Map<String,Object> values, String colum)throws Exception{
        if(colum.compareTo(FNACIMIENTO.getColumSiaf())==0){         
            String fnacimiento = pfield.getDateValue();
            String[] fn = fnacimiento.split("-");
            colums.add("AÑONAC");
            colums.add("mesnac");
            colums.add("dianac");                       
            values.put("AÑONAC",Integer.valueOf(fn[2]));
            values.put("mesnac",Integer.valueOf(fn[1]));
            values.put("dianac",Integer.valueOf(fn[0]));
        }
    }
    private void fixEstadoCivil(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(CESTADOCIVIL.getColumSiaf())==0){            
           Integer estadociv=pfield.getIntegerValue();
           String edociv="";            
            switch(estadociv){
            case 1:
                edociv="S";
                break;
            case 2:
                edociv="C";
                break;
            case 3:
                edociv="D";
                break;
            case 4:
                edociv="V";
                break;
            default:
                edociv="O";
                break;                
            }          
            colums.add("edociv");
            values.put("edociv",edociv);
        }       
    }    
    private void fixFechaConstitucion(Field pfield,Collection<String> colums,Map<String,Object> values, String colum)throws Exception{
        if(colum.compareTo(FCONSTITUCION.getColumSiaf())==0){  
            String fconstitucion =pfield.getDateValue();
            String[] fc = fconstitucion.split("-");
            colums.add("AÑONAC");
            colums.add("mesnac");
            colums.add("dianac");                           
            values.put("AÑONAC",Integer.valueOf(fc[2]));
            values.put("mesnac",Integer.valueOf(fc[1]));
            values.put("dianac",Integer.valueOf(fc[0]));            
        }
    }
    private void fixCprovincia(Field pfield,Map<String,Object> values, String colum){
        if(colum.compareTo(CPROVINCIA_NACIMIENTO.getColumSiaf())==0){
            values.put("codProvi",pfield.getStringValue()!=null? pfield.getStringValue():"");
        }
    }
    private void fixCciudadNacimiento(Field pfield,Map<String,Object> values, String colum){
        if(colum.compareTo(CCIUDAD_NACIMIENTO.getColumSiaf())==0){
            values.put("codCiu",pfield.getStringValue()!=null?pfield.getStringValue():"");
        }
    }
    private void fixCbarrioNacimiento(Field pfield,Map<String,Object> values, String colum){
        if(colum.compareTo(CBARRIO_NACIMIENTO.getColumSiaf())==0){
            values.put("codCbarr",pfield.getStringValue()!=null?pfield.getStringValue():"");
        }
    }
    private void fixLugarNacimiento(Field pfield,Collection<String> colums,Map<String,Object> values, String colum) throws Exception{
        fixCprovincia(pfield,values,colum);
        fixCciudadNacimiento(pfield,values,colum);
        fixCbarrioNacimiento(pfield,values,colum);        
    }
    private void fixNumCargas(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(NUMEROCARGAS.getColumSiaf())==0){
            Integer carfam =pfield.getIntegerValue();
            colums.add("carfam");
            values.put("carfam",carfam);
        }
    }
    private void fixCProfesion(Field pfield,Collection<String> colums,Map<String,Object> values,Detail detail, String colum)throws Exception{
        if(colum.compareTo(CPROFESION.getColumSiaf())==0){
            Integer cprofesion=pfield.getIntegerValue();            
            colums.add("grupoe");
            values.put("grupoe",cprofesion);
        }
    }
    private void fixNivelEducacion(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(CNIVELEDUCACION.getColumSiaf())==0){
            Integer nivpro =pfield.getIntegerValue();            
            colums.add("nivpro");
            values.put("nivpro",nivpro);
        }
    }    
    private boolean verifyOldValue(Field pfield){
        return pfield.getOldValue()!=null;
    }    
    private void fixExogeradoImpuestos(Field pfield,Collection<String> colums,Map<String,Object> values, String colum){
        if(colum.compareTo(EXONERADOIMPUESTO.getColumSiaf())==0){
            Integer exclImpuestos =pfield.getIntegerValue();
            colums.add("indic3");
            values.put("indic3",exclImpuestos);
        }    
    }    
    public boolean fixField(Field pfield,Detail detail,Collection<String> colums,Map<String,Object> values,boolean flagup)throws Exception{
        Map<String,String> mapeo=getMappingColum();
        boolean changeValue=flagup;
        String colum = mapeo.get(pfield.getName().toUpperCase());
        Object valor = pfield.getValue();
        if(colum!=null&&valor!=null){
            colum = colum.toLowerCase();
            changeValue=flagup==false?verifyOldValue(pfield):flagup;
        
            fixTipoIdentificacion(pfield,colums,values,colum);
            fixIdentificacion(pfield,colums,values,colum);
            fixCPAIS(pfield,colums,values,detail,colum);
            fixNombreLegal(pfield,colums,values,colum);
            fixCusuarioOficial(pfield,colums,values,colum,detail);
            fixCategoriaTrato(pfield,colums,values,colum);
            fixSectoEconomico(pfield,colums,values,colum);
            fixCtipoBanca(pfield,colums,values,colum);
            fixCestatusPersona(pfield,colums,values,colum);
            fixObservaciones(pfield,colums,values,colum);
            fixGenero(pfield,colums,values,colum);
            fixtipoDomicilio(pfield,colums,values,colum);
            fixFechaNacimiento(pfield,colums,values,colum);
            fixEstadoCivil(pfield,colums,values,colum);
            fixFechaConstitucion(pfield,colums,values,colum);
            fixLugarNacimiento(pfield, colums, values, colum);
            fixNumCargas(pfield,colums,values,colum);
            fixCProfesion(pfield,colums,values,detail,colum);
            fixNivelEducacion(pfield,colums,values,colum);
            fixExogeradoImpuestos(pfield,colums,values,colum);        
         }        
        return changeValue;
    }
}
