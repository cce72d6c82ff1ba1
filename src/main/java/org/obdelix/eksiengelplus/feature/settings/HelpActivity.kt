/*
 * Help screen: one card per topic of the app, each with a title, a body and an optional note,
 * filled from the help_* strings. The browser's help entry opens it.
 */
package org.obdelix.eksiengelplus.feature.settings

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The help screen; it needs no injection.
 */
class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        fitContentInsideSystemBars(this)
        val cards = findViewById<LinearLayout>(R.id.helpCards)
        listOf(
            Triple(R.string.help_browsing_title, R.string.help_browsing_body, null),
            Triple(R.string.help_lists_title, R.string.help_lists_body, null),
            Triple(R.string.help_author_list_title, R.string.help_author_list_body, null),
            Triple(R.string.help_operations_title, R.string.help_operations_body, R.string.help_operations_note),
            Triple(R.string.help_date_filter_title, R.string.help_date_filter_body, R.string.help_date_filter_note),
            Triple(R.string.help_pairing_title, R.string.help_pairing_body, R.string.help_pairing_note),
            Triple(R.string.help_storage_title, R.string.help_storage_body, null),
        ).forEach { (title, body, note) ->
            val card = layoutInflater.inflate(R.layout.view_help_card, cards, false)
            card.findViewById<TextView>(R.id.cardTitle).setText(title)
            card.findViewById<TextView>(R.id.cardBody).setText(body)
            if (note != null) {
                card.findViewById<TextView>(R.id.cardNote).apply {
                    setText(note)
                    visibility = View.VISIBLE
                }
            }
            cards.addView(card)
        }
    }
}
