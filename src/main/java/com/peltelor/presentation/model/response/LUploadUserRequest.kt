/*
 * Holds mutable device identifiers: an integer type plus seven non-null strings.
 */
package com.peltelor.presentation.model.response

class LUploadUserRequest(
		var deviceType:Int,//设备类型
		var deviceUuid:String,
		var deviceBrand:String,//设备品牌
		var deviceToken:String,
		var imei1:String,
		var imei2:String,
		var androidId:String,
		var mac:String
)
