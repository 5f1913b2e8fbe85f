/*
 * Runs Notifiche.controlla on an IO coroutine when the system starts this job, swallowing any
 * error, then reports the job finished without asking for a retry.
 */
package it.alrevo.ricerca

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/*
 * Controllo "in background", chiamato dal sistema (JobScheduler).
 */
class ControlloNovita : JobService() {
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(p: JobParameters): Boolean {
        ambito.launch {
            try { Notifiche.controlla(applicationContext) } catch (e: Throwable) {}
            jobFinished(p, false)
        }
        // True keeps the job alive until jobFinished runs in the coroutine.
        return true
    }

    override fun onStopJob(p: JobParameters): Boolean = true
}
