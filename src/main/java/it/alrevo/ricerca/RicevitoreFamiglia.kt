package it.alrevo.ricerca

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/*
 * Il ricevitore dell’azione Famiglia.AZIONE: le sorelle trovano questa app cercando chi lo
 * dichiara (Famiglia.sorelle). Lo stato passa dal FamigliaProvider, quindi qui non arriva nulla.
 */
class RicevitoreFamiglia : BroadcastReceiver() {
    override fun onReceive(c: Context, i: Intent) {}
}
