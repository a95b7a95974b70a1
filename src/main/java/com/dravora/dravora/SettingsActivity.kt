/*
 * Shows the app's settings screen. The activity applies the stored theme, then puts a
 * PreferenceFragment in the container. The fragment fills in summaries for the version, theme,
 * view and style, and wires up actions for removing quizzes, resetting and editing categories.
 * Category and theme clicks go back to the activity through ABC_Setting_Listener. The activity
 * then either lays a category fragment over the list, tracked by categoryOpen, or rebuilds the
 * task. Both classes read one SharedPreferences held in the companion's Shared, and each sets it
 * in its own onCreate before any getter uses it.
 */
package com.dravora.dravora

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.TaskStackBuilder
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.dravora.dravora.Database.Answers_DB
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.General_DB
import com.dravora.dravora.Fragment.ABC_Category_Setting
import com.dravora.dravora.Interface.ABC_Setting_Listener
import com.dravora.dravora.Model.General

import kotlinx.android.synthetic.main.abc_toolbar.*

class SettingsActivity : AppCompatActivity() {

    // Assigned only in category(), which also sets categoryOpen; back and home read it only when
    // categoryOpen is true, so the lateinit is always initialised when it is read.
    private lateinit var selectedScreen: Fragment
    // True while the category screen is shown; back and home use it to choose between removing
    // that screen and leaving the activity, and both reset it to false.
    private var categoryOpen = false
    // Same object as this; it is set first in onCreate and captured by the listener callbacks
    // below.
    private lateinit var context: Context

    companion object {

        /**
         * One instance shared by the activity and PrefsFragment; it stays null until either
         * onCreate runs.
         */
        var Shared: SharedPreferences? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // Set before PrefsFragment is created, because its summary getters and the reset dialog
        // read Shared with !!.
        Shared = PreferenceManager.getDefaultSharedPreferences(context)

        // setTheme has to run before setContentView inflates the layout, or the views keep the
        // default theme; a missing key counts as THEME_LIGHT.
        if (Shared!!.getString(Constants.KEY_THEME, Constants.THEME_LIGHT) == Constants.THEME_DARK)
            setTheme(R.style.DarkTheme)

        setContentView(R.layout.abc_toolbar)

        //ActionBar
        toolbar.setTitle(R.string.settings_title)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        val prefsFragment = PrefsFragment()

        // PreferenceFragment is a platform fragment, so it goes through the platform
        // fragmentManager; commit is asynchronous, so the fragment's onCreate runs after
        // setListener below.
        fragmentManager.beginTransaction().replace(android.support.design.R.id.container, prefsFragment).commit()

        // The listener must be attached before any preference is clicked, since PrefsFragment
        // calls listener!! and would throw if setListener had not run.
        prefsFragment.setListener(object : ABC_Setting_Listener {

            override fun category() {
                // The category screen opens only when General.nC(context) returns true; otherwise
                // General.gerekli(context) runs and no state changes.
                if (General.nC(context)) {
                    selectedScreen = ABC_Category_Setting()
                    // This is a support fragment, so it goes through supportFragmentManager into
                    // the same container; PrefsFragment belongs to the other manager and is not
                    // replaced here.
                    supportFragmentManager.beginTransaction()
                            .replace(android.support.design.R.id.container, selectedScreen).commit()
                    toolbar.title = getString(R.string.Categorys)
                    categoryOpen = true
                } else {
                    General.gerekli(context)
                }
            }

            override fun theme() {
                // Rebuilds the task with Dravora underneath and this same intent on top, so the
                // settings screen is recreated and onCreate picks up the new theme. Back then
                // leads to Dravora.
                TaskStackBuilder.create(this@SettingsActivity)
                        .addNextIntent(Intent(this@SettingsActivity, Dravora::class.java))
                        .addNextIntent(intent)
                        .startActivities()
            }
        })
    }

    override fun onBackPressed() {
        if (categoryOpen) {
            // Removing selectedScreen through the support manager leaves PrefsFragment in place,
            // so the user stays in settings instead of leaving the activity.
            supportFragmentManager.beginTransaction().remove(selectedScreen).commit()
        } else {
            super.onBackPressed()
        }
        // Runs in both branches, so after any back press the flag and the title match the main
        // settings list.
        categoryOpen = false
        toolbar.setTitle(R.string.settings_title)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            // The toolbar's up arrow follows the same rule as onBackPressed: close the category
            // screen if it is open, otherwise go back.
            if (categoryOpen) {
                supportFragmentManager.beginTransaction().remove(selectedScreen).commit()
            } else {
                super.onBackPressed()
            }
            categoryOpen = false
            toolbar.setTitle(R.string.settings_title)
        }
        return super.onContextItemSelected(item)
    }

    // The platform builds it again after a rotation or a restore, so it takes its context from the
    // activity and sets Shared itself; setListener must be called before the user interacts with
    // it.
    class PrefsFragment : PreferenceFragment() {

        /**
         * Read from the host activity on every access, so it is only usable while the fragment is
         * attached.
         */
        private val contex: Context get() = activity
        private var listener: ABC_Setting_Listener? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Must come before the summary getters below, which read Shared with !!.
            Shared = PreferenceManager.getDefaultSharedPreferences(contex)
            // Loads the preference tree from R.xml.settings; each findPreference below relies on a
            // key defined there.
            addPreferencesFromResource(R.xml.settings)

            //Initialise preference summaries and listeners
            findPreference(Constants.KEY_VERSION).summary = appVersion
            findPreference(Constants.KEY_THEME).summary = currentThemeName
            findPreference(Constants.KEY_THEME).onPreferenceChangeListener = createThemeChangeListener()
            findPreference(Constants.KEY_VIEW).summary = testView
            findPreference(Constants.KEY_STIL).summary = testStil
            findPreference(Constants.KEY_REMOVE_QUIZS).onPreferenceClickListener = onRemoveTestClickListener
            findPreference(Constants.KEY_RESET).onPreferenceClickListener = onResetTestClickListener
            findPreference("category_add_delete").onPreferenceClickListener = category_add_delete()

        }

        private fun category_add_delete(): Preference.OnPreferenceClickListener {
            return Preference.OnPreferenceClickListener {
                // Passes the click to the activity, which opens the category screen; returning
                // true marks the click as handled.
                listener!!.category()
                true
            }
        }

        private val appVersion: String
            get() {
                try {
                    val packageManager = contex.packageManager
                    // Flags 0 asks only for basic package info, and versionName comes from the
                    // app's manifest; if the lookup fails, the summary shows the unknown string.
                    return packageManager.getPackageInfo(contex.packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    return contex.getString(R.string.unknown)
                }

            }

        private val currentThemeName: String
            get() {
                // A missing key reads as THEME_LIGHT; any stored value other than THEME_LIGHT or
                // THEME_DARK shows the unknown string.
                val theme = Shared!!.getString(Constants.KEY_THEME, Constants.THEME_LIGHT)
                if (theme == Constants.THEME_LIGHT) {
                    return contex.getString(R.string.settings_theme_light)
                } else if (theme == Constants.THEME_DARK) {
                    return contex.getString(R.string.settings_theme_dark)
                } else {
                    return contex.getString(R.string.unknown)
                }
            }

        private val testView: String
            get() {
                // Example: with no KEY_VIEW stored, the default ONE gives settings_test_view_one;
                // a value equal to TWO gives settings_test_view_two.
                val theme = Shared!!.getString(Constants.KEY_VIEW, Constants.ONE)
                if (theme == Constants.ONE) {
                    return contex.getString(R.string.settings_test_view_one)
                } else if (theme == Constants.TWO) {
                    return contex.getString(R.string.settings_test_view_two)
                } else {
                    return contex.getString(R.string.unknown)
                }
            }

        private val testStil: String
            get() {
                // Maps ONE through FIVE to their own strings, so a stored Constants.THREE shows
                // settings_test_stil_three; a missing key falls back to ONE, and anything else
                // shows unknown.
                val theme = Shared!!.getString(Constants.KEY_STIL, Constants.ONE)
                if (theme == Constants.ONE) {
                    return contex.getString(R.string.settings_test_stil_one)
                } else if (theme == Constants.TWO) {
                    return contex.getString(R.string.settings_test_stil_two)
                } else if (theme == Constants.THREE) {
                    return contex.getString(R.string.settings_test_stil_three)
                } else if (theme == Constants.FOUR) {
                    return contex.getString(R.string.settings_test_stil_four)
                } else if (theme == Constants.FIVE) {
                    return contex.getString(R.string.settings_test_stil_five)
                } else {
                    return contex.getString(R.string.unknown)
                }
            }

        private val onResetTestClickListener: Preference.OnPreferenceClickListener
            get() = Preference.OnPreferenceClickListener {
                showWipeDialogReset()
                true
            }

        private val onRemoveTestClickListener: Preference.OnPreferenceClickListener
            get() {
                // Same pattern as the reset listener, but this one opens the dialog that deletes
                // saved questions.
                return Preference.OnPreferenceClickListener {
                    showWipeDialog()
                    true
                }
            }

        private fun createThemeChangeListener(): Preference.OnPreferenceChangeListener {
            return Preference.OnPreferenceChangeListener { _, _ ->
                listener!!.theme()
                true
            }
        }

        fun setListener(r: ABC_Setting_Listener) {
            // Kept only in this field and not saved with the fragment's state.
            listener = r
        }

        private fun showWipeDialog() {
            AlertDialog.Builder(contex, R.style.MyAlertDialogStyle).apply {
                setMessage(R.string.settings_wipe_confirmation)
                // The deletion runs only on the positive button; the snackbar is attached to the
                // fragment's root view.
                setPositiveButton(R.string.settings_wipe_confirmation_yes) { di, _ ->
                    Answers_DB(contex).DELETE_QUESTIONS_FULL()// DB'yi sil
                    General._Snackbar(getString(R.string.Clear_OK), view).show()
                }
                setNegativeButton(R.string.dialog_button_cancel) { di, _ ->
                    di.dismiss()// Alert Box'ı kapat
                }
            }.create().show()// Alert kutusunu göster
        }

        private fun showWipeDialogReset() {
            AlertDialog.Builder(contex, R.style.MyAlertDialogStyle).apply {
                setMessage(R.string.settings_wipe_confirmation_Reset)
                // Passes Shared to General_DB.Reset; as in the delete dialog, this runs only after
                // the user confirms.
                setPositiveButton(R.string.settings_wipe_confirmation_yes) { di, _ ->
                    General_DB(contex).Reset(Shared!!)
                    General._Snackbar(getString(R.string.Reset_OK), view).show()
                }
                setNegativeButton(R.string.dialog_button_cancel) { di, _ ->
                    di.dismiss()// Alert Box'ı kapat
                }
            }.create().show()// Alert kutusunu göster
        }
    }

}
