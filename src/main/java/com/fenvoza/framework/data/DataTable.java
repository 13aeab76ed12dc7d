/*
 * An ordered list of DataRow indexed by position. get and getDataRow are the same lookup, and
 * getString reads one cell. A row index outside 0..getRowCount()-1 throws
 * IndexOutOfBoundsException.
 */
package com.fenvoza.framework.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Rows of DataRow, in the order they were inserted.
 */
public class DataTable implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private ArrayList<DataRow> rows = new ArrayList<DataRow>();

	public int getRowCount() {
		return rows.size();
	}

	public DataRow get(int i) {
		return rows.get(i);
	}

	public DataRow getDataRow(int i) {
		return rows.get(i);
	}

	public void insertRow(DataRow row) {
		rows.add(row);
	}

	public void deleteRow(int i) {
		rows.remove(i);
	}

	public String getString(int row, String column) {
		return rows.get(row).getString(column);
	}

	/**
	 * A copy with a row list of its own: deleting rows from it leaves this table as it is.
	 */
	@Override
	public DataTable clone() {
		DataTable copy = new DataTable();
		// Only the list is new; the rows are shared. A value set on a row of the copy shows here
		// too.
		copy.rows = new ArrayList<DataRow>(rows);
		return copy;
	}
}
