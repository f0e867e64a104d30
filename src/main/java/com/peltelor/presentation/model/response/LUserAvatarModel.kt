/*
 * Parcelable avatar record where only the two timestamps lack defaults; unlockType codes 1 to 4
 * each match one predicate, and any other value matches none.
 */
package com.peltelor.presentation.model.response

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
@SuppressLint("ParcelCreator")
data class LUserAvatarModel (
		var id:String? = "",
		var seriesId:String? = "",
		var name:String? = "",
		var artist:String? = "",
		var modeler:String? = "",
		var desc:String? = "",
		var starLevel:Int = 1,//星级
		var unlockType:Int = 1,
		var price:Int = 0,
		var url:String? = "",
		var md5:String? = "",
		var thumbUrl:String? = "",
		var status:Int = 1,
		var createTime:Long,//创建时间
		var lastUpdateTime:Long//上一次编辑时间
) : Parcelable,Cloneable  {

		/**
		 * Shallow copy from Object.clone: field references are shared, not duplicated.
		 */
		public override fun clone(): LUserAvatarModel {
			return super.clone() as LUserAvatarModel
		}

		/**
		 * With the default unlockType of 1, a model built without it counts as free.
		 */
		fun isFree():Boolean{
			return unlockType == 1
		}

		fun isYuanQiOnlyUnLock():Boolean{
			return unlockType == 2
		}

		fun isAdOnlyUnLock():Boolean{
			return unlockType == 3
		}

		fun isYuanQiAndAdUnLock():Boolean{
			return unlockType == 4
		}

}
