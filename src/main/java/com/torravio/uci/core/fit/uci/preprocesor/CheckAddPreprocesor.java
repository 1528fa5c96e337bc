/*
 * A batch listener. Before the batch it publishes the batch date as the FECHALOTE field, and after
 * the batch it assigns pending transaction-file rows to users of a configured role. The role code
 * is read as text from a company system parameter, and the users holding that role are loaded.
 * Each matching file row without a user is then given one in round-robin order. A user with no
 * unprocessed notification for transaction 3020 gets one created. Every row is saved and flushed
 * in turn, and postProcess throws when the role has no users.
 */
package com.torravio.uci.core.fit.uci.preprocesor;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.lote.Tlotetransactionsfile;
import com.torravio.hb.persistence.lote.Tmessagelote;
import com.torravio.hb.persistence.safe.Tnotificationuser;
import com.torravio.hb.persistence.safe.TnotificationuserKey;
import com.torravio.hb.persistence.safe.Tusercompanyrole;
import com.torravio.uci.core.fit.uci.lote.LoteHelper;
import com.torravio.uci.core.fit.uci.lote.LoteListener;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;

public class CheckAddPreprocesor implements LoteListener {
	/**
	 * Matches an unprocessed notification (fproceso null) for the user, and
	 * validateExistNotification uses it so a user who already holds one is not given another.
	 */
	private static final String HQL_NOTOFY = "from com.torravio.hb.persistence.safe.Tnotificationuser tn "
										   + "where tn.pk.cusuario=:vusuario "
										   + "and tn.pk.cpersona_compania=2 "
										   + "and tn.csubsistema='16' "
										   + "and tn.ctransaccion='3020' "
										   + "and tn.fproceso is null ";
	
	
	
	
	private static final String TRNSOSPECHOSA = "TRANSACCIÓN SOSPECHOSA";
	private static final String NUMMENSAJE = "1";
	private static final String HQL_USERROL ="from com.torravio.hb.persistence.safe.Tusercompanyrole tr "
											+ "where tr.pk.fhasta=:vfhasta "
											+ "and tr.pk.crol=:vrol "
											+ "and tr.pk.cpersona_compania=:cpersonacompania ";
	public static String sqlTexto = "select tcps.VALORTEXTO " + "from tcompaniaparametrossistema tcps "
			+ "where tcps.CPARAMETROSISTEMA=:name " + "and tcps.CPERSONA_COMPANIA=:company "
			+ "and tcps.fhasta=:fhasta";

	/**
	 * Selects file rows still pending: status 'I', no user assigned, not marked FINALIZADO, for
	 * subsystem '16' and transaction '7020'.
	 */
	public final static String TLOTEFILE = "from com.torravio.hb.persistence.lote.Tlotetransactionsfile tl " +
			"where tl.codigoarchivolote != 'FINALIZADO' " +
			"and tl.estatusproceso='I' " +
			"and tl.cusuario is null " +
			"and tl.csubsistema_transaccion='16' " +
			"and tl.ctransaccion='7020'";

	@Override
	public void preProcess(Tmessagelote pLoteReference) throws Exception {
		java.sql.Date fechalote=pLoteReference.getPk().getFechalote();
		LoteHelper.addField("FECHALOTE", fechalote);
	}

	@Override
	public void postProcess(Tmessagelote pLoteReference) throws Exception {
		setUser();
	}

	private List<Tlotetransactionsfile> obtainLoteFile(){
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(TLOTEFILE);
		return utilhb.getList(false);
	}

	/**
	 * userlist must be non-empty, which setUser checks before calling, because the index is taken
	 * modulo its size. With 3 users and 5 files, the index runs 0, 1, 2, 0, 1, so the first two
	 * users get two files each.
	 */
	private void processTransactionFile(List<Tusercompanyrole> userlist) throws Exception {
		Integer size=userlist.size();
		Integer index=0;

		List<Tlotetransactionsfile> tlotefiles=obtainLoteFile();
		for(Tlotetransactionsfile tlotefile:tlotefiles){
			Tusercompanyrole tuser=userlist.get(index);
			tlotefile.setCusuario(tuser.getPk().getCusuario());

			// verifico si existe notificacion
			boolean existNotify=validateExistNotification(tlotefile.getCusuario());
			if(!existNotify){
				TnotificationuserKey tnotkey= new TnotificationuserKey
						(2,tlotefile.getCusuario(),ApplicationDates.getDBTimestamp());
				Tnotificationuser tnotificacion=new Tnotificationuser(tnotkey);
				tnotificacion.setCsubsistema(tlotefile.getCsubsistema_transaccion());
				tnotificacion.setCtransaccion("3020");
				tnotificacion.setVersiontransaccion("01");
				tnotificacion.setTextonotificacion(TRNSOSPECHOSA);
				tnotificacion.setNumeromensaje(StringUtils.repeat("1",14));
				Helper.saveOrUpdate(tnotificacion);
			}
			Helper.saveOrUpdate(tlotefile);
			// Flushing after each row sends the new notification and the user assignment to the
			// database before the next iteration queries for notifications.
			Helper.flushTransaction();
			// reparto circular entre los usuarios del rol
			index=index+1;
			index=index%size;
		}
	}

	private boolean validateExistNotification(String cusuario) {
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_NOTOFY);
		utilhb.setString("vusuario", cusuario);
		Tnotificationuser notification=(Tnotificationuser)utilhb.getObject();
		return (notification!=null);
	}

	private void setUser() throws Exception {
		// The parameter's text must parse as an integer, because obtainUserRol passes it through
		// Integer.parseInt.
		String rol = obtainParameterText("ROL_SUSPECTTRN",2);
		List<Tusercompanyrole> userlist = obtainUserRol(rol,2);
		if(!userlist.isEmpty()){
			processTransactionFile(userlist);
		}else{
			String msj = MessageFormat.format("NO EXISTE USUARIOS ASIGNADOS AL ROL {0}", rol);
			throw new Exception(msj);
		}
	}


	/**
	 * Reads VALORTEXTO for the given parameter and company at the default expiry timestamp. When
	 * no row matches, it throws a TorravioException with code GEN666 naming the parameter.
	 */
	public String obtainParameterText(String name, Integer company) throws Exception {

		SQLQuery sqlPTexto = Helper.getSession().createSQLQuery(sqlTexto);
		sqlPTexto.setString("name", name);
		sqlPTexto.setInteger("company", company);
		sqlPTexto.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Object value = sqlPTexto.uniqueResult();
		if (value == null) {
			throw new TorravioException("GEN666", "NO SE ENCUENTRA PARAMETRIZADO {0} EN LA BASE DE DATOS",
					new Object[] { name });
		}

		return (String) BeanManager.convertObject(value, String.class);
	}

	@SuppressWarnings("unchecked")
	private List<Tusercompanyrole> obtainUserRol(String rol,Integer company){
		UtilHB utilhb = new UtilHB();
		utilhb.setSentence(HQL_USERROL);
		utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilhb.setInteger("vrol",Integer.parseInt(rol));
		utilhb.setInteger("cpersonacompania",company);
		return utilhb.getList();

	}
}
