/*
 * Declares a type with no fields or methods; Gson writes it as an empty object.
 */
package com.brasavan.network.payload;

public class EmptyRecord {
	
}
