/*
 * Serializable type that declares only its serialVersionUID and holds no data.
 */
package com.garlator.bacteria.bean;

import java.io.Serializable;

public class ChildBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
