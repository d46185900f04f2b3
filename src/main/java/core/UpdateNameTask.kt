package core

import android.os.AsyncTask
import model.SpeedTestResult
import speedtest.db.SpeedTestDao

/**
 * Saves a renamed test (the details screen's name field) off the main thread: the DAO's update
 * statement writes the new name to the row with the result's id.
 */
@Suppress("DEPRECATION")
class UpdateNameTask(
    private val dao: SpeedTestDao,
    private val result: SpeedTestResult,
    private val name: String,
) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        val statement = dao.updateStatement.acquire()
        statement.bindString(1, name)
        statement.bindLong(2, result.id)
        try {
            // Committed only when the update ran; an exception rolls the write back.
            dao.database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                dao.database.setTransactionSuccessful()
            } finally {
                dao.database.endTransaction()
            }
        } finally {
            dao.updateStatement.release(statement)
        }
        return null
    }
}
