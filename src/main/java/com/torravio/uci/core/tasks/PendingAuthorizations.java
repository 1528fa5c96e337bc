/*
 * Creates a notification row for each active authorizer user who has pending transaction
 * authorizations on the current accounting date. execute opens a session and transaction, deletes
 * earlier unprocessed notifications of this kind, and collects the users listed in TAUTORIZADORES
 * who pass VerifyActiveAuthorizerUser. For each user it derives which authorization statuses they
 * may act on and keeps the transactions no active superior is assigned. It then expands those
 * transactions into assigned rules, loads matching pending authorizations and drops those whose
 * predecessor rules are not satisfied. The current user and rule travel between methods in
 * instance fields, and all work is committed together or rolled back on an exception.
 */
package com.torravio.uci.core.tasks;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.hb.persistence.authorization.Tassigmentauthorizer;
import com.torravio.hb.persistence.authorization.Tassigmentauthorizerrules;
import com.torravio.hb.persistence.authorization.Tauthorizes;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.register.Ttransactionauthorization;
import com.torravio.hb.persistence.safe.Tnotificationuser;
import com.torravio.hb.persistence.safe.TnotificationuserKey;
import com.torravio.uci.client.ToDo;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.Parameters;
import com.torravio.uci.core.fit.uci.authorization.ObtainInformationForCriterion;
import com.torravio.uci.core.fit.uci.authorization.ObtainSuperiorUser;
import com.torravio.uci.core.fit.uci.authorization.TransactionStatusTypes;
import com.torravio.uci.core.fit.uci.authorization.VerifyActiveAuthorizerUser;
import com.torravio.uci.core.fit.uci.authorization.VerifyPredecessorAuthorization;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

public class PendingAuthorizations implements ToDo {

	public static final UCILogger LOGGER = UCILogger.getInstance();
	/**
	 * Closes one quoted value and opens the next, so joining statuses X and Y gives 'X','Y' for an
	 * SQL in list.
	 */
	private static final String SEPARADOR = "','";
	private static final String UNCHECKED = "unchecked";
	/**
	 * These five fields describe the user and rule being processed: execute sets cusuario, and
	 * obtainTrxFinalForAuthorizer sets the other four before each call to
	 * obtainTrxForAuthorizationNotify, which reads them along with verifyNotificationUser.
	 */
	private String cusuario;
	private String csubsistema;
	private String ctransaccion;
	private String versiontransaccion;
	private String numregla;
	/**
	 * Read from Parameters at the start of execute; getFechaContable and the notification queries
	 * all read it, so it must be set first.
	 */
	private Integer cpersonacomp;
	private Date fechaContable;

	/**
	 * Every query in this class binds its fhasta to ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so
	 * it reads only rows carrying that date.
	 */
	private static final String SQL_TRX_USUARIOS_AUT = "select cusuario from TAUTORIZADORES where fhasta=:fechahasta ";
	
	private static final String HQL_TRX_USUARIOS_AUTORIZADOR = "from com.torravio.hb.persistence.authorization.Tassigmentauthorizer ta "
			+ "where ta.pk.cusuario=:cuser and ta.pk.fhasta=:fechahasta ";

	/**
	 * Only a prefix: getAutorizacionesPendientes appends the rule constraints and a status in list
	 * to it.
	 */
	private static final String HQL_AUTORIZACION_PENDIENTES = "from com.torravio.hb.persistence.register.Ttransactionauthorization "
			+ "where fhasta=:fhasta "
			+ "and fcontable=:fcontable ";

	/**
	 * No filter on fproceso or notification text, so a row already processed in an earlier run
	 * also counts as existing.
	 */
	private static final String SQL_NOTIFICACION_USER = "select * "
			+ "from tusuarionotificaciones where csubsistema=:csubsistema and ctransaccion=:ctransaccion "
			+ "and versiontransaccion=:versiontransaccion and cusuario=:cusuario and numeromensaje=:nummensaje "
			+ "and cpersona_compania=:cia ";
	
	/**
	 * Only rows with fproceso null are deleted, so processed notifications survive and keep
	 * blocking a repeat through verifyNotificationUser.
	 */
	private static final String SQL_DELETE_NOTIFICACIONES = "delete FROM TUSUARIONOTIFICACIONES where TEXTONOTIFICACION=:texto and CPERSONA_COMPANIA=:cia and " +
			"csubsistema=:csubsistema and ctransaccion=:ctransaccion and versiontransaccion=:versiontransaccion and fproceso is null";	
	
	private static final String HQL_AUTORIZER_USER = "from com.torravio.hb.persistence.authorization.Tauthorizes ta "
			+ "where ta.pk.cusuario=:cusuario and ta.pk.fhasta=:fhasta";
	
	private static final String HQL_AUTORIZER_RULES = "from com.torravio.hb.persistence.authorization.Tassigmentauthorizerrules taar "
			+ "where taar.pk.cusuario=:cusuario "
			+ "and taar.pk.csubsistema=:csubsistema "
			+ "and taar.pk.ctransaccion=:ctransaccion "
			+ "and taar.pk.versiontransaccion=:versiontransaccion "
			+ "and taar.pk.fhasta=:fhasta " ;

	/**
	 * Writes one notification for cusuarioaut about message nummensaje, with the same text and
	 * codes that eliminarNotificacionesUser and verifyNotificationUser match on. Any exception is
	 * passed to LOGGER.throwing.
	 */
	private void createSql(String nummensaje, String cusuarioaut) throws Exception  {
		String textonotificacion = "TIENE ASIGNADO TRANSACCIONES PENDIENTES DE AUTORIZACION";
		try {
			// The key is company, user and the database timestamp, so two notices for one user
			// differ only by that timestamp.
			TnotificationuserKey tnotificationuserKey = new TnotificationuserKey(
					this.cpersonacomp, cusuarioaut,
					ApplicationDates.getDBTimestamp());
			Tnotificationuser tnotificationuser = new Tnotificationuser(
					tnotificationuserKey);
			tnotificationuser.setCsubsistema("00");
			tnotificationuser.setCtransaccion("2008");
			tnotificationuser.setVersiontransaccion("01");
			tnotificationuser.setNumeromensaje(nummensaje);
			tnotificationuser.setTextonotificacion(textonotificacion);
			Helper.save(tnotificationuser);
		} catch (Exception e) {
			LOGGER.throwing(e);
		}

	}
	
	/**
	 * Clears this job's unprocessed notifications for the company so each run rebuilds them from
	 * the current pending authorizations.
	 */
	private void eliminarNotificacionesUser() throws Exception {
		String texto="TIENE ASIGNADO TRANSACCIONES PENDIENTES DE AUTORIZACION";
		try {
			SQLQuery query = Helper
					.createSQLQuery(SQL_DELETE_NOTIFICACIONES);
			
			query.setString("texto",texto);
			query.setInteger("cia",this.cpersonacomp);			
			query.setString("csubsistema","00");
			query.setString("ctransaccion","2008");
			query.setString("versiontransaccion","01");
			query.executeUpdate();
		} catch (Exception e) {
			LOGGER.throwing(e);
		}
	}

	/**
	 * Returns msj, which is null on both the normal and the exception path.
	 */
	@SuppressWarnings({"unchecked"})
	@Override
	public String execute(final String parameters) throws Exception {
		String msj = null;
		try {
			// All Helper and UtilHB queries below run in this session; the finally block closes it
			// even after a rollback.
			Helper.setSession(HbSession.getInstance().openSession());
			Helper.beginTransaction();
			Parameters param = Parameters.getInstance();
			// Must come before getFechaContable and eliminarNotificacionesUser, which read
			// cpersonacomp.
			this.cpersonacomp = param.getIntValue("compania.cpersonacompania");
			this.fechaContable = this.getFechaContable();
			this.eliminarNotificacionesUser();
			List<String> listatautorizadoresinsession = new ArrayList<String>();

			boolean result = false;
			// getUsuariosAut yields null when its query fails, and the isEmpty call then throws
			// into the catch below, rolling back the delete.
			List<String> listatautorizadoresasignacion = this.getUsuariosAut();
			VerifyActiveAuthorizerUser verifyActiveAuthorizerUser = new VerifyActiveAuthorizerUser();
			if (!listatautorizadoresasignacion.isEmpty()){
				for (String user : listatautorizadoresasignacion){
					result = verifyActiveAuthorizerUser.verifyActiveUser(user);
					if (result){
						listatautorizadoresinsession.add(user);
					}
				}
			}
			
			if(!listatautorizadoresinsession.isEmpty()){
				for (String user : listatautorizadoresinsession) {
					this.cusuario=user;
					String criterio=null;
					String estadoautorizacion = null;
					Tauthorizes tautorizador = this.getAuthorizerUser(user);
					if (tautorizador!=null){
						estadoautorizacion = this.obtainStatusAuthorization(tautorizador);
					}
					// obtainStatusAuthorization returns an empty string rather than null when no
					// flag pair matches, so this test passes whenever tautorizador was found.
					if (estadoautorizacion!=null){
						ObtainSuperiorUser verifySurrogateUser = new ObtainSuperiorUser();
						List<String> listauser = verifySurrogateUser.obtainSuperiorUsers(user);
						// Keeps the transactions of user that no active superior is assigned; see
						// obtainRulesTrx.
						Map<String,String> mapTrxFinal = this.obtainRulesTrx(listauser,user);
						// criterio is null here; obtainTrxFinalForAuthorizer reads the real
						// criterion from tautorizador for each rule.
						this.obtainTrxFinalForAuthorizer(mapTrxFinal,criterio,tautorizador,estadoautorizacion);						
					}
				}
			}  
			Helper.commitTransaction();
		} catch (Exception e) {
			LOGGER.throwing(e);
			Helper.rollbackTransaction();
			return msj;
		} finally {
			Helper.closeSession();
		}
		return msj;
	}

	/**
	 * Lists the rule assignments of one user for one subsystem, transaction and version. If an
	 * exception is passed to LOGGER.throwing and that returns, the result is null.
	 */
	@SuppressWarnings(PendingAuthorizations.UNCHECKED)
	public List<Tassigmentauthorizerrules> getAuthorizerRules(String usuarioautneg,String csubsistema,String ctransaccion,String versiontransaccion) throws Exception {

		List<Tassigmentauthorizerrules> tassigmentauthorizerrules = null;
		try {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(PendingAuthorizations.HQL_AUTORIZER_RULES);
			utilHB.setString("cusuario",usuarioautneg);
			utilHB.setString("csubsistema",csubsistema);
			utilHB.setString("ctransaccion",ctransaccion);
			utilHB.setString("versiontransaccion",versiontransaccion);
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setReadonly(true);
			tassigmentauthorizerrules = utilHB.getList(false);
		} catch (Exception e) {
			PendingAuthorizations.LOGGER.throwing(e);
		}

		return tassigmentauthorizerrules;
	}
	
	@SuppressWarnings(PendingAuthorizations.UNCHECKED)
	public Tauthorizes getAuthorizerUser(String usuarioautneg) throws Exception {
		Tauthorizes tauthorizes = null;
		try {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(PendingAuthorizations.HQL_AUTORIZER_USER);
			utilHB.setString("cusuario", usuarioautneg);
			utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setReadonly(true);
			tauthorizes = (Tauthorizes) utilHB.getObject();
		} catch (Exception e) {
			PendingAuthorizations.LOGGER.throwing(e);
		}

		return tauthorizes;
	}
	

	/**
	 * Example: with estado 'X','Y' the query becomes the prefix, then the constraint text, then "
	 * and cestatusautorizacion in ('X','Y')", bound to fechaContable and the expiry timestamp.
	 */
	@SuppressWarnings(PendingAuthorizations.UNCHECKED)
	private List<Ttransactionauthorization> getAutorizacionesPendientes(
			String constrainsForTransaccion, String estado) throws Exception {
		
		// estado is inserted as text, not as a bound parameter, so it must already be a quoted
		// list from obtainStatusAuthorization.
		String estados = " and cestatusautorizacion in (" + estado
				+ ")";
		
		List<Ttransactionauthorization> listtautorizaciones = null;
		try {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(PendingAuthorizations.HQL_AUTORIZACION_PENDIENTES
					+ constrainsForTransaccion + estados);
			utilHB.setDate("fcontable", this.fechaContable);
			utilHB.setTimestamp("fhasta",
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setReadonly(true);
			listtautorizaciones = utilHB.getList(false);

		} catch (Exception e) {
			PendingAuthorizations.LOGGER.throwing(e);
		}

		return listtautorizaciones;
	}

	/**
	 * Reads the accounting date of the company in cpersonacomp; on failure the date stays null and
	 * later queries bind that null.
	 */
	private Date getFechaContable() throws Exception {
		Date fcontable = null;
		try {
			Taccountingdatebranch tfechaContable = SqlHelper.getInstance()
					.getAccountingdate(this.cpersonacomp, 0);
			fcontable = tfechaContable.getFcontable();
		} catch (Exception e) {
			LOGGER.throwing(e);
		}
		return fcontable;
	}

	/**
	 * Expands each transaction in mapTrxFinal into the rules usuario is assigned for it. Example:
	 * value ABCDEFGH with rules 3 and 5 gives keys AB^CDEF^GH^3 and AB^CDEF^GH^5 with values
	 * ABCDEFGH3 and ABCDEFGH5.
	 */
	public Map<String, String> getFinalRulesAssigment(String usuario,Map<String, String> mapTrxFinal) throws Exception {
		Map<String,String> mapReglasFinal=new HashMap<>();
		String llave;
		String valor;
		if (!mapTrxFinal.isEmpty()){
			for (Map.Entry<String,String> entry:mapTrxFinal.entrySet()){
				// Relies on fixed widths: two characters of subsystem, four of transaction, two of
				// version; a value shorter than eight characters throws
				// StringIndexOutOfBoundsException.
				List<Tassigmentauthorizerrules> listTassigmentauthorizerrules = this.getAuthorizerRules(usuario, entry.getValue().substring(0, 2), entry.getValue().substring(2, 6), entry.getValue().substring(6, 8));
				// A null list from a failed getAuthorizerRules makes this loop throw, which ends
				// in execute's rollback.
				for (Tassigmentauthorizerrules tassigmentauthorizerrules:listTassigmentauthorizerrules){
					llave = tassigmentauthorizerrules.getPk().getCsubsistema()+"^"+tassigmentauthorizerrules.getPk().getCtransaccion()+"^"+tassigmentauthorizerrules.getPk().getVersiontransaccion()+"^"+tassigmentauthorizerrules.getPk().getCreglaautorizacion();
					valor = tassigmentauthorizerrules.getPk().getCsubsistema()+tassigmentauthorizerrules.getPk().getCtransaccion()+tassigmentauthorizerrules.getPk().getVersiontransaccion()+tassigmentauthorizerrules.getPk().getCreglaautorizacion();
					mapReglasFinal.put(llave, valor);
				}
			}
		}
		return mapReglasFinal;
	}

	@SuppressWarnings(PendingAuthorizations.UNCHECKED)
	private List<Tassigmentauthorizer> getTransaccionUsuariosAutorizadores(String usuario) throws Exception {
			List<Tassigmentauthorizer> listatrxusuarios = null;
			try {
				UtilHB utilHB = new UtilHB();
				utilHB.setSentence(PendingAuthorizations.HQL_TRX_USUARIOS_AUTORIZADOR);
				utilHB.setString("cuser",usuario);
				utilHB.setTimestamp("fechahasta",
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				utilHB.setReadonly(true);
				listatrxusuarios = utilHB.getList(false);
			} catch (Exception e) {
				PendingAuthorizations.LOGGER.throwing(e);
			}
			return listatrxusuarios;
	}
	
	@SuppressWarnings(PendingAuthorizations.UNCHECKED)
	private List<String> getUsuariosAut() throws Exception {
			List<String> listatrxusuarios = null;
			SQLQuery query = Helper.createSQLQuery(PendingAuthorizations.SQL_TRX_USUARIOS_AUT);			
			query.setTimestamp("fechahasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			try {
				listatrxusuarios = query.list();
			} catch (Exception e) {
				listatrxusuarios=null;
			}			
			return listatrxusuarios;
	}
	
	/**
	 * A transaction is kept when its rule is assigned (obtainPredecessorForAuthorization lists the
	 * rules up to it, the rule itself last) and VerifyPredecessorAuthorization finds it authorized
	 * under the lower rules. A first-level rule has none below it and is kept.
	 */
	private List<Ttransactionauthorization> obtainFinalTrxWithoutNotAuthorizerPredecesor(List<Ttransactionauthorization> listttrxaut) throws Exception {
		List<Integer> listareglas = new ArrayList<Integer>();
		List<Ttransactionauthorization> listttrxautfinal = new ArrayList<Ttransactionauthorization>();
		VerifyPredecessorAuthorization verifyPredecessorAuthorization=new VerifyPredecessorAuthorization();
		Boolean resp=false;
		
		for (Ttransactionauthorization ttransactionauthorization:listttrxaut){
			String csubsistema=ttransactionauthorization.getCsubsistema();
			String ctransaccion=ttransactionauthorization.getCtransaccion();
			String versiontransaccion=ttransactionauthorization.getVersiontransaccion();
			Integer creglaautorizacion=ttransactionauthorization.getPk().getCreglaautorizacion();
            String numeromensaje=ttransactionauthorization.getPk().getNumeromensaje();
			
			// The list is replaced for each transaction; resp is likewise reused.
			listareglas = verifyPredecessorAuthorization.obtainPredecessorForAuthorization(csubsistema, ctransaccion, versiontransaccion, creglaautorizacion);
			// A transaction whose rule lookup returns an empty list is not kept.
			if (!listareglas.isEmpty()){
				resp=verifyPredecessorAuthorization.verifyPredecessorAuthorization(listareglas, csubsistema, ctransaccion, versiontransaccion,numeromensaje);
				if (resp){
					listttrxautfinal.add(ttransactionauthorization);
				}
			}
		}
		
		return listttrxautfinal;
    }
	
	/**
	 * Example: an active superior assigned AB^CDEF^GH and user assigned AB^CDEF^GH and AB^WXYZ^GH
	 * gives only AB^WXYZ^GH mapped to ABWXYZGH. With no superiors, every assignment of user is
	 * kept.
	 */
	public Map<String, String> obtainRulesTrx(List<String> listauser,
			String user) throws Exception {

		Map<String, String> mapTrxFinal = new HashMap<String, String>();
		Map<String, String> mapTrxSuperiorUser = new HashMap<String, String>();
		if (!listauser.isEmpty()) {
			for (String usuariosup : listauser) {
				// Inactive superiors are skipped, so transactions only they share with user stay
				// with user.
				VerifyActiveAuthorizerUser verifyActiveAuthorizerUser = new VerifyActiveAuthorizerUser();
				boolean result = verifyActiveAuthorizerUser.verifyActiveUser(usuariosup);
				if (result) {
					List<Tassigmentauthorizer> listatrxusuariosup = this
							.getTransaccionUsuariosAutorizadores(usuariosup);
					for (Tassigmentauthorizer tusuarioasignacion : listatrxusuariosup) {
						String llave = tusuarioasignacion.getPk()
								.getCsubsistema()
								+ "^"
								+ tusuarioasignacion.getPk().getCtransaccion()
								+ "^"
								+ tusuarioasignacion.getPk()
										.getVersiontransaccion();
						String valor = tusuarioasignacion.getPk()
								.getCsubsistema()
								+ tusuarioasignacion.getPk().getCtransaccion()
								+ tusuarioasignacion.getPk()
										.getVersiontransaccion();
						mapTrxSuperiorUser.put(llave, valor);
					}
				}
			}
			List<Tassigmentauthorizer> listatrxusuarioaut = this
					.getTransaccionUsuariosAutorizadores(user);
			for (Tassigmentauthorizer tusuariosubrogado : listatrxusuarioaut) {
				String llave = tusuariosubrogado.getPk().getCsubsistema() + "^"
						+ tusuariosubrogado.getPk().getCtransaccion() + "^"
						+ tusuariosubrogado.getPk().getVersiontransaccion();
				String valor = tusuariosubrogado.getPk().getCsubsistema()
						+ tusuariosubrogado.getPk().getCtransaccion()
						+ tusuariosubrogado.getPk().getVersiontransaccion();
				// Matching is on subsystem, transaction and version only; the map also collapses
				// duplicate assignments.
				if (!mapTrxSuperiorUser.containsKey(llave)) {
					mapTrxFinal.put(llave, valor);
				}
			}

		} else {
			List<Tassigmentauthorizer> listatautorizadoressub = this
					.getTransaccionUsuariosAutorizadores(user);
			for (Tassigmentauthorizer tusuariosubrogrado : listatautorizadoressub) {

				String csubsistema = tusuariosubrogrado.getPk().getCsubsistema();
				String ctransaccion = tusuariosubrogrado.getPk().getCtransaccion();
				String versiontrx = tusuariosubrogrado.getPk().getVersiontransaccion();
				String llave=csubsistema+"^"+ctransaccion+"^"+versiontrx;
				String valor=csubsistema+ctransaccion+versiontrx;
				mapTrxFinal.put(llave, valor);
			}
		}

		return mapTrxFinal;
	}

	/**
	 * Maps the final-authorizer and final-rejecter flags to the quoted status list for the in
	 * clause. Both 1 gives entered, not-final rejected and not-final authorized; both 0 only
	 * entered; rejecter 1 alone adds not-final rejected; authorizer 1 alone adds not-final
	 * authorized.
	 */
	private String obtainStatusAuthorization(Tauthorizes tautorizador) throws Exception{
		String estadoautorizacion="";
		String autorizadorfinal = tautorizador.getAutorizacionfinal();
		String rechazadorfinal = tautorizador.getNegacionfinal();
		// inicio proceso para obtener los estados de autorizacion
		boolean isrechazadorfinal = rechazadorfinal.compareTo("1") == 0;
		boolean isautorizadorfinal = autorizadorfinal.compareTo("1") == 0;
		boolean notrechazadorfinal = rechazadorfinal.compareTo("0") == 0;
		boolean notautorizadorfinal = autorizadorfinal.compareTo("0") == 0;
		String ingresado = TransactionStatusTypes.INGRESADO.getStatus();
		String autorizadonodefinitivo = TransactionStatusTypes.AUTORIZADO_NO_DEFINITIVO.getStatus();
		String negadonodefinitivo = TransactionStatusTypes.NEGADO_NO_DEFINITIVO.getStatus();

		// Example: if the three statuses were X, N and A, both flags 1 would build 'X','N','A'.
		// Flag values other than 0 or 1 match no branch and leave the empty string; a null flag
		// throws at compareTo.
		if (isrechazadorfinal && isautorizadorfinal) {
			estadoautorizacion = new StringBuilder()
					.append("'").append(ingresado)
					.append(PendingAuthorizations.SEPARADOR)
					.append(negadonodefinitivo)
					.append(PendingAuthorizations.SEPARADOR)
					.append(autorizadonodefinitivo)
					.append("'").toString();
		}

		if (notrechazadorfinal && notautorizadorfinal) {

			estadoautorizacion = new StringBuilder()
					.append("'").append(ingresado)
					.append("'").toString();
		}

		if (isrechazadorfinal && notautorizadorfinal) {

			estadoautorizacion = new StringBuilder()
					.append("'").append(ingresado)
					.append(PendingAuthorizations.SEPARADOR)
					.append(negadonodefinitivo)
					.append("'").toString();
		}

		if (notrechazadorfinal && isautorizadorfinal) {

			estadoautorizacion = new StringBuilder()
					.append("'").append(ingresado)
					.append(PendingAuthorizations.SEPARADOR)
					.append(autorizadonodefinitivo)
					.append("'").toString();
		}
		
		return estadoautorizacion;
	}
	
	/**
	 * Notifies cusuario of the pending authorizations under the current rule fields, only when the
	 * authorizer row requires notification.
	 */
	public void obtainTrxForAuthorizationNotify(String criterio,String estadoautorizacion,Tauthorizes tautorizador) throws Exception{
		String criteriofinal="";
		String requiereautorizacion="";
		ObtainInformationForCriterion obtainInformationForCriterium = new ObtainInformationForCriterion();
		// The final criterion is appended after " and " below, so it must be a complete HQL
		// condition.
		criteriofinal = obtainInformationForCriterium.obtainFinalCriterion(criterio,this.cusuario);
		requiereautorizacion = tautorizador.getRequirenotificacion();
		// Any value other than 1, including an empty one, produces no notifications for this rule;
		// a null value throws.
		if (requiereautorizacion.compareTo("1") == 0){									
			// Example: fields AB, CDEF, GH and 3 give " and csubsistema=AB and ctransaccion=CDEF
			// and versiontransaccion=GH and creglaautorizacion=3 and " followed by the criterion;
			// the values are inserted as they stand, without quotes.
			String constrainsForTransaccion = " and csubsistema="
					+ this.csubsistema + " and ctransaccion=" + this.ctransaccion
					+ " and versiontransaccion="
					+ this.versiontransaccion + " and creglaautorizacion="
					+ this.numregla +" and "+ criteriofinal;
			List<Ttransactionauthorization> listauthorization=this.getAutorizacionesPendientes(constrainsForTransaccion,estadoautorizacion);
			// getAutorizacionesPendientes may return null on a failed query, and this loop then
			// throws.
			List<Ttransactionauthorization> listatrxautfinal = this.obtainFinalTrxWithoutNotAuthorizerPredecesor(listauthorization);
			if (listatrxautfinal!=null){
				for (Ttransactionauthorization ttransactionauthorization:listatrxautfinal){
					Object object = this.verifyNotificationUser(ttransactionauthorization.getPk().getNumeromensaje());
					// Inserts only when no notification exists yet for this user, message and
					// company.
					if (object==null){
						this.createSql(ttransactionauthorization.getPk().getNumeromensaje(),cusuario);
					}
				}
			}
		}
	}

	/**
	 * Returns the first existing notification for cusuario, the message and the company, or null
	 * when none exists.
	 */
	private Object verifyNotificationUser(String nummensaje) throws Exception {
			SQLQuery query = Helper.createSQLQuery(PendingAuthorizations.SQL_NOTIFICACION_USER);
			query.setString("cusuario", this.cusuario);
			// The codes that createSql writes on every notification.
			query.setString("csubsistema", "00");
			query.setString("ctransaccion", "2008");
			query.setString("versiontransaccion", "01");
			query.setString("nummensaje", nummensaje);
			query.setInteger("cia", this.cpersonacomp);
			// Earlier runs may have stored several rows of one message: the first one is enough.
			query.setMaxResults(1);
			return query.uniqueResult();
	}
	
	/**
	 * Sets the rule fields from each entry of getFinalRulesAssigment and notifies for each in
	 * turn, so the fields hold the last rule when it returns.
	 */
	private void obtainTrxFinalForAuthorizer(Map<String, String> mapTrxFinal, String criterio,
			Tauthorizes tautorizador,
			String estadoautorizacion) throws Exception {
		
		Map<String, String> mapTrxRules = this.getFinalRulesAssigment(this.cusuario, mapTrxFinal);
		if (!mapTrxRules.isEmpty()) {
			for (Map.Entry<String, String> entry : mapTrxRules
					.entrySet()) {
				// Example: value ABCDEFGH12 yields csubsistema AB, ctransaccion CDEF,
				// versiontransaccion GH and numregla 12, the remainder after the eighth character.
				this.csubsistema = (String) BeanManager.convertObject(entry.getValue().substring(0, 2), String.class);
				this.ctransaccion = (String) BeanManager.convertObject(
						entry.getValue().substring(2, 6), String.class);
				this.versiontransaccion = (String) BeanManager.convertObject(
						entry.getValue().substring(6, 8), String.class);
				this.numregla = (String) BeanManager.convertObject(
						entry.getValue().substring(8,
								entry.getValue().length()), String.class);
				// Replaces the criterio argument, which execute passes as null, with the
				// authorizer's selection criterion.
				criterio = tautorizador.getCriterioseleccion();
				this.obtainTrxForAuthorizationNotify(criterio, estadoautorizacion, tautorizador);
			}
		}
	}

}
