package org.pelsatia.dbtool2.sqlresult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.pelsatia.gui.table.ZebraConfig;

/**
 * The SQL Resultset Configuration part of the application.
 * Guess what? This holds all the configuration parameters for how
 * you want the results of a query/script displayed in the result panel.
 * Number and date format, zebra tables...
 * See the attached UI: SQLResultConfigPanel for details.
 * 
 */
@XmlRootElement(name="SQL_RESULT_CONFIG")
@XmlType(name="SQL_RESULT_CONFIG")
@XmlAccessorType(XmlAccessType.NONE)
public class SQLResultConfig {
	
	/**
	 * Defaults used when the stored XML has no matching element.
	 */
	private ZebraConfig zebraConfig = new ZebraConfig();
	private String numberFormat = "###,###,###,###.#########";
	private String dateFormat = "dd/MM/yyyy HH:mm:ss";
        /**
         * Zero or less turns off the row limit in ResultSetDisplayer. It is an Integer, so a null
         * value from XML would fail where the panel unboxes it.
         */
        private Integer maxRows = 10000;

	/**
	 * Only annotated getters are bound, since access type NONE ignores fields and unannotated
	 * members.
	 */
	@XmlElement(name="DATE_FORMAT")
        public String getDateFormat() {
            return dateFormat;
        }

        public void setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
        }

	@XmlElement(name="MAX_ROWS")
        public Integer getMaxRows() {
            return maxRows;
        }

        public void setMaxRows(Integer maxRows) {
            this.maxRows = maxRows;
        }

	@XmlElement(name="NUMBER_FORMAT")
        public String getNumberFormat() {
            return numberFormat;
        }

        public void setNumberFormat(String numberFormat) {
            this.numberFormat = numberFormat;
        }

	@XmlElement(name="ZEBRA_CONFIG")
	public ZebraConfig getZebraConfig() {
		return zebraConfig;
	}

	public void setZebraConfig(ZebraConfig zebraConfig) {
		this.zebraConfig = zebraConfig;
	}
}
