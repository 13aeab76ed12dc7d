package com.fenvoza.framework.data;

public class QueryBuilder {
	// TODO(issue 3)
	public QueryBuilder(String sql, Object... params) {
	}

	public int executeNoQuery() {
		return 0;
	}

	public int executeInt() {
		return 0;
	}

	public String executeString() {
		return null;
	}

	public DataTable executeDataTable() {
		return new DataTable();
	}
}
