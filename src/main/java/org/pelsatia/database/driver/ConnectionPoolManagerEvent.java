package org.pelsatia.database.driver;

/**
 * Immutable notification passed to ConnectionPoolManagerEventListener; getEventType() holds one of
 * the EVENTTYPE_ constants below.
 */
public class ConnectionPoolManagerEvent {

	/**
	 * Constructeur de l'event
	 * @param eventType
	 * @param message
	 * @param dbName
	 * @param sqlObjectName
	 */
	public ConnectionPoolManagerEvent(int eventType, String message, String dbName, String sqlObjectName) {
		this.eventType = eventType;
		this.message = message;
		this.dbName = dbName;
		this.sqlObjectName = sqlObjectName;
	}
	
	/**
	 * Constructeur sans le nom de l'objet SQL. Utile pour les EVENT d'ajout et de suppression de pool.
	 * @param eventType
	 * @param message
	 * @param dbName
	 */
	public ConnectionPoolManagerEvent(int eventType, String message, String dbName) {
		this.eventType = eventType;
		this.message = message;
		this.dbName = dbName;
		// Pool add/remove events carry an empty object name, never null, so listeners can call
		// string methods on it.
		this.sqlObjectName = "";
	}
	
	/**
	 * retourne le nom logique de la base qui est notifiée.
	 * @return String
	 */
	public String getDbName() {
		return dbName;
	}
	
	/**
	 * retourne le message courrant du composant.
	 * @return String
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * retourne le type de l'evenement pour differentier les cas lorsqu'il y en a différents. 
	 * Par exemple, ajout ou suppression de pool.
	 * Ajout et suppression d'une table dans un pool.
	 * @return int
	 */
	public int getEventType() {
		return eventType;
	}
	
	/**
	 * Retourne le nom de l'objet qui est en jeu si le event concerne un objet SQl. Exemple, nom de la 
	 * table créée, de la procédure stockée droppée, etc.
	 * @return String
	 */
	public String getSqlObjectName() {
		return sqlObjectName;
	}
	
	/**
	 * All fields are set only by the constructors and have no setters.
	 */
	private int eventType;

	private String dbName;

	private String message;

	private String sqlObjectName;

	/**
	 * Ajout ou suppression d'un pool
	 */
	public static final int EVENTTYPE_POOLREMOVED = 1;

	/**
	 * Values 1 to 8 must stay distinct, since listeners switch on them to tell events apart.
	 */
	public static final int EVENTTYPE_POOLADDED = 2;

	/**
	 * Ajout ou suppression d'une table
	 */
	public static final int EVENTTYPE_CREATETABLE = 3;

	public static final int EVENTTYPE_DROPTABLE = 4;

	/**
	 * Création/Suppression d'une procédure stockée
	 */
	public static final int EVENTTYPE_CREATEPROC = 5;

	public static final int EVENTTYPE_DROPPROC = 6;

	/**
	 * Création/Suppression d'une vue
	 */
	public static final int EVENTTYPE_CREATEVIEW = 7;

	public static final int EVENTTYPE_DROPVIEW = 8;
}
