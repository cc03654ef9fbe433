/*
 * One priced service type: type text, int status, Double price and title.
 */
package com.zendemex.ws.bean

class ServiceType1(val type: String?, val status: Int, val price: Double, val title: String?)
