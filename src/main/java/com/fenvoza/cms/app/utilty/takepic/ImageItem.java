package com.fenvoza.cms.app.utilty.takepic;

import java.io.Serializable;

public class ImageItem implements Serializable {
	// TODO(issue 11)
	private static final long serialVersionUID = 1L;
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;
}
