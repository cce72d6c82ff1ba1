/*
 * Screen where the user edits, imports and runs a list of author nicks: the text box holds the
 * saved list one nick a line; save stores it, import adds a text file's nicks, and run starts the
 * mode chosen in the spinner over every nick.
 */
package org.obdelix.eksiengelplus.feature.lists

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import org.obdelix.eksiengelplus.model.DateBulkAction
import org.obdelix.eksiengelplus.ui.fitContentInsideSystemBars

/**
 * The author list screen, driven by [AuthorListViewModel].
 */
@AndroidEntryPoint
class AuthorListActivity : Hilt_AuthorListActivity() {

    /**
     * viewModels() scopes the view model to this activity, so it and its flows outlive a rotation
     * while the views are rebuilt.
     */
    private val viewModel: AuthorListViewModel by viewModels()
    /**
     * Registered as a field, as the activity result API requires. A cancelled picker delivers a
     * null uri, which the let skips, so nothing is imported.
     */
    private val import = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let(viewModel::import)
    }
    /**
     * Latest list size from the count flow, kept here so showSummary can redraw the summary when
     * only the spinner changes.
     */
    private var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_author_list)
        fitContentInsideSystemBars(this)
        val text = findViewById<EditText>(R.id.authorText)
        val spinner = findViewById<Spinner>(R.id.authorSpinner).apply { setLabels(MODE_LABELS, 0) }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Picking a mode redraws the summary with the new mode label and the stored count.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = showSummary()

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
        // Save replaces the whole stored list with the box contents, so nicks deleted from the box
        // leave the list.
        findViewById<Button>(R.id.authorSave).setOnClickListener { viewModel.save(text.text.toString()) }
        // The picker offers only text MIME types; the chosen file reaches the launcher registered
        // above.
        findViewById<Button>(R.id.authorImport).setOnClickListener { import.launch(arrayOf("text/*")) }
        // Clearing asks first: only the positive button empties the list, and cancel closes the
        // dialog with no action.
        findViewById<Button>(R.id.authorClear).setOnClickListener {
            AlertDialog.Builder(this)
                .setMessage(R.string.author_list_clear)
                .setPositiveButton(R.string.author_list_clear) { _, _ -> viewModel.clear() }
                .setNegativeButton(R.string.author_list_cancel, null)
                .show()
        }
        findViewById<Button>(R.id.authorRun).setOnClickListener {
            // The spinner position indexes DateBulkAction.entries directly, which holds only while
            // MODE_LABELS keeps that same order; position 3 picks the fourth action, the one
            // labelled mute.
            viewModel.run(DateBulkAction.entries[spinner.selectedItemPosition])
        }
        lifecycleScope.launch {
            // The three collectors run only while the screen is started and are relaunched on each
            // return. Messages sent meanwhile wait in the view model's buffered channel.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.messages.collect { showMessage(it) } }
                launch {
                    viewModel.nicks.collect { nicks ->
                        val joined = nicks.joinToString("\n")
                        // The box is rewritten only when the stored list differs from it, so
                        // typing is not overwritten by an equal list. After saving "a", an empty
                        // line and "b", the list emits [a, b], which joins to "a\nb". That
                        // differs, so the box loses the empty line.
                        if (text.text.toString() != joined) text.setText(joined)
                    }
                }
                launch {
                    viewModel.count.collect {
                        // Stored before showSummary runs so the summary reads the new value; the
                        // count picks the plural form and also fills its placeholder.
                        count = it
                        findViewById<TextView>(R.id.authorCount).text =
                            resources.getQuantityString(R.plurals.author_list_count, it, it)
                        showSummary()
                    }
                }
            }
        }
    }

    private fun showSummary() {
        // Reads the spinner's current position each time; count is 0 until the count flow first
        // emits.
        val mode = MODE_LABELS[findViewById<Spinner>(R.id.authorSpinner).selectedItemPosition]
        findViewById<TextView>(R.id.authorSummary).text = getString(R.string.author_list_summary, getString(mode), count)
    }

    private companion object {
        /** In [DateBulkAction] order. */
        val MODE_LABELS = listOf(
            R.string.author_list_mode_block,
            R.string.author_list_mode_unblock,
            R.string.author_list_mode_unblock_follow,
            R.string.author_list_mode_mute,
            R.string.author_list_mode_unmute,
            R.string.author_list_mode_unmute_follow,
            R.string.author_list_mode_follow,
            R.string.author_list_mode_unfollow,
        )
    }
}
