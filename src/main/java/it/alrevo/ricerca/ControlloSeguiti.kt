/*
 * Runs Seguiti.controlla on an IO coroutine when the system starts this job, ignoring any thrown
 * error, then reports completion with no reschedule request.
 */
package it.alrevo.ricerca

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/*
 * Controllo "in background" dei consigli seguiti, chiamato dal sistema (JobScheduler).
 */
class ControlloSeguiti : JobService() {
    private val ambito = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(p: JobParameters): Boolean {
        ambito.launch {
            try { Seguiti.controlla(applicationContext) } catch (e: Throwable) {}
            jobFinished(p, false)
        }
        return true
    }

    /**
     * If the system stops the job early, true asks for it to be rescheduled.
     */
    override fun onStopJob(p: JobParameters): Boolean = true
}
