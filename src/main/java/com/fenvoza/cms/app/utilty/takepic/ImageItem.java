/*
 * One media-store picture: ID, file path, thumbnail path and a selected flag. It is Serializable
 * so it can travel in Intent extras.
 */
package com.fenvoza.cms.app.utilty.takepic;

import java.io.Serializable;

/**
 * One picture of the media store; thumbnailPath is null when the store has no thumbnail for it.
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;
}
