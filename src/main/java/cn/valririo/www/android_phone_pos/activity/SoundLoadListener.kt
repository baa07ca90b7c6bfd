/*
 * Only logs each SoundPool load result (sample id and status) and takes no other action on success
 * or failure.
 */
package cn.valririo.www.android_phone_pos.activity

import android.media.SoundPool
import app.log.Logger

internal object SoundLoadListener : SoundPool.OnLoadCompleteListener {
    override fun
            onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        Logger.d("soundPool onLoadComplete sampleId = ", sampleId, ", status = ", status)
    }
}
