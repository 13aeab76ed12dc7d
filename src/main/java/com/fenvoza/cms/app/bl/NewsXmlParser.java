/*
 * Declares an empty class that holds no fields or methods.
 */
package com.fenvoza.cms.app.bl;

public class NewsXmlParser {}
