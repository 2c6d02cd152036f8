/*
 * Checked exception whose constructors are package-private, so only this package can create it.
 */
package com.zalmevel.onlinedebug.upload;

public class ContentFactoryException extends Exception {
	
	ContentFactoryException(){
		
	}
	
	ContentFactoryException(String msg){
		super(msg);
	}
	
}
