/*
 * Stores article bodies in the local ZCArticleBody table and reads them back by ID.
 * insertArticleBody adds a new row or updates only the content of an existing one, and
 * getLocalArticle returns the ID, title and content.
 */
package com.fenvoza.cms.app.bl;

import com.fenvoza.framework.data.DataRow;
import com.fenvoza.framework.data.DataTable;
import com.fenvoza.framework.data.QueryBuilder;

public class ArticleBodyBL {

	public static void insertArticleBody(DataRow dr){
		// Each occurrence of one host prefix in bodytext is rewritten to another before saving.
		String newContentString = dr.getString("bodytext").replace("http://news.cms.example","http://203.0.113.78:8080/zcmsapp/preview/News");
		String getArticleCountSql = "select count(*) from  ZCArticleBody where ID=?";
		// The count picks insert or update, and an update keeps the title, catalog and date from
		// the first save.
		int count = new QueryBuilder(getArticleCountSql,dr.getString("id")).executeInt();
		if(count ==0){
			String sql = "replace into ZCArticleBody(ID,title,content,CatalogID,PublishDate) values(?,?,?,?,?)";
			new QueryBuilder(sql,dr.getString("id"),dr.getString("title"),newContentString,dr.getString("CatalogID"),dr.getString("PublishDate")).executeNoQuery();	
		}else{
			String sql = "update ZCArticleBody set content=? where ID=?";
			new QueryBuilder(sql,newContentString,dr.getString("id")).executeNoQuery();
		} 
		
	}
	
	public static DataTable getLocalArticle(String id){
		String sql = "select ID,title,content from ZCArticleBody where id=?";
		return new QueryBuilder(sql,id).executeDataTable();
	}
	
}
