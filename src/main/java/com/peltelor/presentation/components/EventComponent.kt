/*
 * Keeps a registry of named event channels. Each lookup returns the PublishSubject or EventSubject
 * stored under its key, creating one on the first request. Both maps are unsynchronized ArrayMaps,
 * so lookups are allowed only on the main thread; any other thread gets an IllegalStateException.
 * release empties both maps: subjects already held by callers stay usable, but later lookups
 * create new ones. WXEntryActivity, for example, publishes SDK responses under baseRespKey.
 */
package com.peltelor.presentation.components

import android.content.Context
import android.util.ArrayMap

class EventComponent private constructor(): AbsComponent() {
    companion object {
        /**
         * newInstance returns this shared object rather than building a new one.
         */
        var instance = EventComponent()

        fun newInstance(): EventComponent {
            return instance
        }
        const val baseRespKey = "BaseResp"
        const val thirdLoginResultKey = "third_login_result"

        const val switchDecoSuitKey = "key_switch_deco_suit"
        const val switchDecoSoundKey = "key_switch_deco_sound"

        const val switchParticleKey = "key_switch_particle"
    }




    private val publishSubjects: ArrayMap<String, PublishSubject<Any>> = ArrayMap()
    private val eventSubjects: ArrayMap<String, EventSubject<Any>> = ArrayMap()

    override fun onAttach(context: Context?) {

    }

    /**
     * A given key yields the same subject on every call until release.
     */
    fun getEventSubject(key: String): EventSubject<Any> {
        if (L.isOnMainThread()) {
           if (eventSubjects.containsKey(key)) {
               return eventSubjects.get(key)!!
           }
           val res = EventSubject<Any>()
           eventSubjects.put(key, res)
           return res
       } else {
           throw IllegalStateException("can't not create event in mainThread")
       }
    }

    fun getPublishSubject(key: String): PublishSubject<Any> {
        if (L.isOnMainThread()) {
            if (publishSubjects.containsKey(key)) {
                return publishSubjects.get(key)!!
            }
            val res = PublishSubject<Any>()
            publishSubjects.put(key, res)
            return res
        } else {
            throw IllegalStateException("can't not create event in mainThread")
        }
    }

    override fun release() {
        publishSubjects.clear()
        eventSubjects.clear()
    }

}
