/*
 * Stores and reads single values with Java serialization, one file per id in the app's files
 * directory. A store replaces that file's contents. A restore returns null when the file is
 * missing or reading fails. Errors in either direction are only logged, never thrown to the
 * caller.
 */
package com.ai.actions

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object DeepFreez {
    fun <T> deepFreezeStore(context: Context, id: String, obj: T) {
        try {
            val fos = FileOutputStream(File(context.filesDir, id))
            val out = ObjectOutputStream(fos)
            out.writeObject(obj)
            out.close()

        } catch (ex: Exception) {
            Log.e("DeepFreez", "Error saving state !!")
        }
    }

    fun <T> deepFreezeRestore(context: Context, id: String): T? {
        val file = File(context.filesDir, id)
        var state: Any? = null
        if (file.exists()) {
            try {
                val fis = FileInputStream(file)
                val input = ObjectInputStream(fis)
                state = input.readObject()
                input.close()
            } catch (ex: Exception) {
                Log.e("DeepFreez", "Error retrieving state !!")
            }
        }
        // Unchecked cast: a stored value of another type shows up only where the caller uses the
        // result.
        return state as T
    }
}
