/*
 * Runs one test screen. On creation it reads the theme, view-mode and prev/next preferences and
 * looks up the test id for the link passed in the intent. It then shows a loading dialog and
 * fetches the questions with Retrofit. A successful response fills the shared question list, loads
 * the stored answer records into _LIST, builds the Test_One or Test_Two fragment and closes the
 * dialog. The companion object carries the state that the fragments and menu handlers share.
 * Finishing takes two steps: finish_ first shows Test_Finish and sets FINISH, and a later finish
 * or back action hides that screen and either shows the ads fragment or closes the activity.
 */
package com.dravora.dravora

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import com.dravora.dravora.Database.Answers_DB
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.General_DB
import com.dravora.dravora.Fragment.Test_Finish
import com.dravora.dravora.Fragment.Test_Finish_Ads
import com.dravora.dravora.Fragment.Test_One
import com.dravora.dravora.Fragment.Test_Two
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_TestFinish_Listener_Two
import com.dravora.dravora.Interface.ABC_TestFinish_Listiner
import com.dravora.dravora.Interface.ABC_Update
import com.dravora.dravora.Model.ABC_DenemeItem
import com.dravora.dravora.Model.ABC_NEWS_TEST
import com.dravora.dravora.Model.ABC_QuestionItem
import com.dravora.dravora.Model.ABC_Sosyal
import com.dravora.dravora.Model.General
import com.dravora.dravora.Notification.Receiver.CloseBoardcast
import com.dravora.dravora.Notification.Receiver.DefaultReceiver

import java.util.Date

import kotlinx.android.synthetic.main.abc_asa.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives Test_Finish callbacks through the two listener interfaces: finish_, onItemClick_Finish
 * and onCheck.
 */
class ABC_TEST : AppCompatActivity(),ABC_TestFinish_Listener_Two,ABC_TestFinish_Listiner {


    /**
     * Filled only when the response carries a _B list; the social menu items read it by index and
     * by _TIP.
     */
    private lateinit var _sosyal:List<ABC_Sosyal>
    private lateinit var test_finish_ads:Test_Finish_Ads

    /**
     * A value of 1 builds Test_One and a value of 2 builds Test_Two; it starts from the KEY_VIEW
     * preference.
     */
    private var viewMode:Int=1
    private lateinit var menu: Menu
    private lateinit var test_one:Test_One
    private lateinit var test_two:Test_Two
    /**
     * Holds the fragment last built by bastan_yukle; it stays uninitialized until the questions
     * have loaded, and several guards below use that fact.
     */
    private lateinit var selectedScreen:Fragment
    private lateinit var Shared: SharedPreferences

    private lateinit var dialog:AlertDialog
    private lateinit var  Test_finish: Fragment

    /**
     * These fields are static and outlive any one activity instance, so onCreate and call reset
     * the ones that must start fresh for each test.
     */
    companion object {
        lateinit var list: List<ABC_QuestionItem>
        var _TEST_ID = 0
        lateinit var _LIST: List<ABC_DenemeItem>
        lateinit var No: MediaPlayer
        lateinit var Yes: MediaPlayer
        var SES_OK = false
        var VIB_OK = false
        lateinit var A_DB: Answers_DB
        lateinit var Vibrator: Vibrator
        lateinit var den: String
        /**
         * Set in other() to the time at which the questions were shown, in milliseconds.
         */
        var simdi:Long=0
        var position = 0
        /**
         * Set to true once the finish screen has been shown; it changes how back, home and
         * test_finish behave.
         */
        var FINISH:Boolean = false
        var Gece_Modu = false
        var adds = true
        var Prev_Next = true
        var _LINK: String = ""
        var Test_Stil = 1
        var dogru = false
        var yanlis = false

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // The theme has to be chosen before setContentView, or the dark style would not apply to
        // the inflated views.
        Shared = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if (Shared.getString(Constants.KEY_THEME,Constants.THEME_LIGHT) == Constants.THEME_DARK) {
            setTheme(R.style.DarkTheme)
            Gece_Modu = true
        }

        setContentView(R.layout.abc_asa)

        val db=General_DB(this)
        // The subtitle lookup below swallows any exception, so a missing date id leaves the
        // subtitle empty instead of stopping the screen.
        toolbar.title = intent.extras.getString(Constants._NAME)
        try {
            toolbar.setSubtitle(db.ASK_NAME(intent.extras.getInt(Constants.DATE_ID),Constants.TEST_DATE))
        } catch (e: Exception){}
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The stored view mode is a string that is parsed with toInt, so it must hold a number.
        viewMode= Shared.getString(Constants.KEY_VIEW,Constants.ONE)!!.toInt()

        Prev_Next = Shared.getBoolean(Constants.KEY_PREV_NEXT, true)

        _LINK = intent.extras.getString(Constants._LINK)
        // Maps the link to a local test id; the !! throws if General_DB has no record for the
        // link.
        _TEST_ID=db.ASK_ID(_LINK,Constants.TEST)!!

        // The dialog stays open until call() dismisses it after a successful load; on errors its
        // text is replaced and it becomes cancelable.
        dialog= General.dialog(this)
        dialog.show()

        network()

        // Cleared for each new test, because the companion object may still hold values from an
        // earlier test.
        den= ""
        FINISH = false
        finish_ads()

    }


    /**
     * Keeps the menu in a field because the network callback and finish_ change item visibility
     * later, so this must run before the response arrives.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.abc_test, menu)
        this.menu=menu

        // A true preference checks the item. When it is false, the item stays unchecked and the
        // static flag is cleared.
        if (Shared.getBoolean("dogru", true)) {
            menu.findItem(R.id.dogru).isChecked = true
            dogru = true
        } else dogru = false

        if (Shared.getBoolean("yanlis", true)) {
            menu.findItem(R.id.yanlis).isChecked = true
            yanlis = true
        } else yanlis = false

        if (Shared.getBoolean(Constants.Sounds_On, true)) {
            menu.findItem(R.id.ses).isChecked = true
            SES_OK = true
        } else SES_OK = false

        if (Shared.getBoolean(Constants.Vibration_On, true)) {
            menu.findItem(R.id.titresim).isChecked = true
            VIB_OK = true
        } else VIB_OK = false

        // Style 1 to 5 checks the matching item; any other number leaves all five style items
        // unchecked.
        Test_Stil=Shared.getString(Constants.KEY_STIL,Constants.ONE)!!.toInt()
        when(Test_Stil){
            1 -> menu.findItem(R.id.stil_one).isChecked = true
            2 -> menu.findItem(R.id.stil_two).isChecked = true
            3 -> menu.findItem(R.id.stil_three).isChecked = true
            4 -> menu.findItem(R.id.stil_four).isChecked = true
            5 -> menu.findItem(R.id.stil_five).isChecked = true
        }

        // The prev_next item is shown only in view mode 1, the single-question view that
        // test_one.prev_next() acts on.
        when(viewMode){
            1 -> {
                menu.findItem(R.id.one).isChecked = true
                menu.findItem(R.id.prev_next).isVisible = true
                menu.findItem(R.id.prev_next).isChecked=Prev_Next
            }
            2 -> menu.findItem(R.id.two).isChecked = true
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Until this test's questions have loaded, the items that filter, grade, rebuild or finish
        // them do nothing.
        if (!::selectedScreen.isInitialized && item.itemId in intArrayOf(R.id.test_finish, R.id.dogru, R.id.yanlis, R.id.one, R.id.two, R.id.prev_next, R.id.stil_one)) return false

        when (item.itemId) {
            android.R.id.home -> d_finish()
            R.id.test_finish-> finish_()
            R.id.dogru -> {
                // The item is toggled by hand, and the new state is then saved. When the item is
                // turned off, entries marked 5 are reset to 0 before the fragment is rebuilt.
                item.isChecked = !item.isChecked
                degistir("dogru", item.isChecked)
                dogru = item.isChecked
                if (!dogru)
                    for (i in 0.._LIST.size - 1) {
                        if (_LIST.get(i).tiklanma == 5)
                            _LIST.get(i).tiklanma = 0
                    }
                bastan_yukle()
            }
            R.id.yanlis -> {
                item.isChecked = !item.isChecked
                degistir("yanlis", item.isChecked)
                yanlis = item.isChecked
                if (!yanlis)
                    for (i in 0.._LIST.size - 1) {
                        if (_LIST.get(i).tiklanma == 6)
                            _LIST.get(i).tiklanma = 0
                    }

                bastan_yukle()
            }
            R.id.ses -> {
                // The flag is computed from the state before the toggle, so it ends up equal to
                // the new checked state; titresim below works the same way.
                SES_OK = !item.isChecked
                item.isChecked = !item.isChecked
                degistir(Constants.Sounds_On, item.isChecked)

            }
            R.id.titresim -> {
                VIB_OK = !item.isChecked
                item.isChecked = !item.isChecked
                degistir(Constants.Vibration_On, item.isChecked)
            }

            // The fragment is rebuilt for the new mode before the choice is saved, and prev_next
            // becomes visible with its saved state.
            R.id.one ->{
                viewMode = 1
                bastan_yukle()
                item.isChecked = !item.isChecked
                degistir2(Constants.KEY_VIEW,Constants.ONE)
                menu.findItem(R.id.prev_next).isVisible = true
                menu.findItem(R.id.prev_next).isChecked=Prev_Next
            }
            R.id.two ->{
                viewMode = 2
                bastan_yukle()
                item.isChecked = !item.isChecked
                degistir2(Constants.KEY_VIEW,Constants.TWO)
                menu.findItem(R.id.prev_next).isVisible = false
            }

            R.id.prev_next -> {
                // Prev_Next is updated before test_one.prev_next() runs, so the fragment reads the
                // new value.
                Prev_Next=!item.isChecked
                test_one.prev_next()
                item.isChecked = !item.isChecked
                degistir(Constants.KEY_PREV_NEXT, item.isChecked)

            }

            R.id.stil_one -> {
                // mark every answered question as right or wrong
                for (i in 0.._LIST.size - 1) {
                    // For example, an entry with tiklanann 3 and dsik 3 gets dogru = 1, and one
                    // with tiklanann 2 and dsik 4 gets yanlis = 1; both then get tiklanma = 2, and
                    // entries with tiklanma 0 are left unchanged.
                    if (_LIST.get(i).tiklanma != 0) {
                        val tiklanma = _LIST.get(i).tiklanann
                        val cevap = _LIST.get(i).dsik
                        if (tiklanma == cevap)
                            _LIST.get(i).dogru = 1
                        else
                            _LIST.get(i).yanlis = 1
                        _LIST.get(i).tiklanma = 2
                    }
                }

                item.isChecked = !item.isChecked
                Test_Stil = Constants.ONE.toInt()
                degistir2(Constants.KEY_STIL,Constants.ONE)
                bastan_yukle()
            }

            // Styles two to five only save the choice and do not rebuild the fragment, so the
            // change takes effect the next time bastan_yukle runs.
            R.id.stil_two -> {
                item.isChecked = !item.isChecked
                Test_Stil = Constants.TWO.toInt()
                degistir2(Constants.KEY_STIL,Constants.TWO)
            }

            R.id.stil_three -> {
                item.isChecked = !item.isChecked
                Test_Stil = Constants.THREE.toInt()
                degistir2(Constants.KEY_STIL,Constants.THREE)

            }
            R.id.stil_four -> {
                item.isChecked = !item.isChecked
                Test_Stil = Constants.FOUR.toInt()
                degistir2(Constants.KEY_STIL,Constants.FOUR)

            }
            R.id.stil_five -> {
                item.isChecked = !item.isChecked
                Test_Stil = Constants.FIVE.toInt()
                degistir2(Constants.KEY_STIL,Constants.FIVE)
            }
            // instagram_1 reads entry 0, instagram_2 the last instagram entry, and youtube_1 the last
            // youtube entry. This matches network(), where instagram at index 0 shows item 1 and
            // instagram at any other index shows item 2.
            R.id.instagram_1 -> General.instagram(this, getString(R.string.insta_default) + _sosyal[0]._NAME)
            R.id.instagram_2 -> General.instagram(this, getString(R.string.insta_default) + _sosyal.last { it._TIP == "instagram" }._NAME)
            R.id.youtube_1 -> General.goto_(this, getString(R.string.youtube_default) + _sosyal.last { it._TIP == "youtube" }._NAME)
        }

        return false
    }

    /**
     * Always creates a new fragment instance, so the screen is rebuilt from the current _LIST and
     * flags; a viewMode other than 1 or 2 keeps the previous selectedScreen.
     */
    fun bastan_yukle(){

        if (viewMode == 1) {
            test_one = Test_One()
            selectedScreen = test_one
        } else if (viewMode == 2) {
            test_two = Test_Two()
            selectedScreen = test_two
        }
        Fragment_Show()
    }


    /**
     * commit writes synchronously, so the value is stored before the next menu action reads it.
     */
    private fun degistir(b: String, kont: Boolean) {
        val editor = Shared.edit()
        editor.putBoolean(b, kont)
        editor.commit()
    }

    private fun degistir2(b: String, kont: String) {
        val editor = Shared.edit()
        editor.putString(b, kont)
        editor.commit()
    }

    /**
     * Fetches the questions for _LINK. The success path goes on to call(), and the failure paths
     * only rewrite the dialog text and report through General.err with codes "1", "2" or "3".
     */
    private fun network(){
        try{
            val apiService = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            apiService.getSelectedQuestionItem(getString(R.string.dravora_s22y), _LINK).enqueue(object : Callback<ABC_NEWS_TEST>{
                override fun onResponse(call: Call<ABC_NEWS_TEST>, response: Response<ABC_NEWS_TEST>) {
                    if (response.isSuccessful) {
                        // The cast assumes the body's _A list is an ArrayList.
                        list = response.body()!!._A as ArrayList<ABC_QuestionItem>
                        if (response.body()!!._B != null) {
                            _sosyal = response.body()!!._B as ArrayList<ABC_Sosyal>
                            // Social items are shown only when the first entry has a name. For
                            // example, entries [instagram, youtube, instagram] make instagram_1,
                            // youtube_1 and instagram_2 visible.
                            if (_sosyal[0]._NAME != null) {
                                menu.findItem(R.id.sosyal).isVisible = true
                                for (i in _sosyal.indices)
                                    if (_sosyal[i]._TIP == "instagram")
                                        if (i == 0)
                                            menu.findItem(R.id.instagram_1).isVisible = true
                                        else
                                            menu.findItem(R.id.instagram_2).isVisible = true
                                    else if (_sosyal[i]._TIP == "youtube")
                                        menu.findItem(R.id.youtube_1).isVisible = true
                            }
                        }
                        call()
                    } else {
                        dialog()
                        General.err(this@ABC_TEST,getString(R.string.dravora_s22y), "null", "1")

                    }
                }

                override fun onFailure(call: Call<ABC_NEWS_TEST>, t: Throwable) {
                    dialog()
                    General.err(this@ABC_TEST,getString(R.string.dravora_s22y), t.message.toString(), "2")

                }

            })
        } catch (e: Exception){
            dialog()
            General.err(this@ABC_TEST,getString(R.string.dravora_s22y), e.message.toString(), "3")

        }

        finally {
            // enqueue returns at once, so this runs before the response arrives; the loading
            // dialog can be dismissed by the user while the request is still pending.
            dialog.setCancelable(true)
        }
    }

    /**
     * Replaces the loading text with a general error message but leaves the dialog showing.
     */
    private fun dialog(){
        val edittext = dialog.findViewById<TextView>(R.id.message)
        edittext!!.text = General.genel_err(this)
    }

    /**
     * The start position comes from the "position" extra and is 0 when the extra is absent.
     */
    private fun call(){
        position = 0

        if (intent.hasExtra("position")) position = intent.extras.getInt("position")
        // _LIST is loaded before the fragment is built, and bastan_yukle sets selectedScreen,
        // which the menu guard uses to tell that _LIST is ready.
        Question_Upload()
        bastan_yukle()

            other()

        dialog.dismiss()
    }

    private fun Question_Upload() {
        A_DB = Answers_DB(this)
        _LIST = A_DB.ADD_ALL_RECORDS()
    }

    /**
     * Replaces whatever fragment is in the container, so only one test view is present at a time.
     */
    private fun Fragment_Show() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, selectedScreen).commit()
    }

    private fun other(){
        // Keeping the screen on is the default when the preference has never been set.
        if (Shared.getBoolean(Constants.Keep_Screen_On, true))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        Yes = MediaPlayer.create(this,R.raw.right_answer)
        No = MediaPlayer.create(this,R.raw.wrong_answer)
        Vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The media players and vibrator are created only here, after a successful load, which is
        // why onDestroy checks selectedScreen before releasing them.
        simdi =  Date().time
    }


    /**
     * Added during onCreate so that it can prepare before the test ends; its ABC_Update callback
     * closes the activity whatever value it passes.
     */
    private fun finish_ads() {

        test_finish_ads = Test_Finish_Ads()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.finish_ads, test_finish_ads).commit()
        test_finish_ads.setListener(object : ABC_Update {
            override fun onUpdate(b: Boolean) {
                finish()
            }
        })
    }

    /**
     * A second call skips the finish screen and goes straight to the ads or close step.
     */
    override fun finish_() {
        if (FINISH){
            onItemClick_Finish()
            return
        }

        // The dogru and yanlis filter items are hidden while the finish screen is shown.
        menu.findItem(R.id.dogru).isVisible = false
        menu.findItem(R.id.yanlis).isVisible = false

        Test_finish= Test_Finish()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.finish_container, Test_finish).commit()

        FINISH = true
    }

    /**
     * Hides the finish screen. The ads container is shown only when test_finish_ads.loading()
     * returns true; otherwise the activity closes.
     */
    override fun onItemClick_Finish() {
        val finish_container = findViewById<FrameLayout>(R.id.finish_container)
        finish_container.visibility = View.GONE

        if (test_finish_ads.loading()) {
            val finish_ads = findViewById<FrameLayout>(R.id.finish_ads)
            finish_ads.visibility = View.VISIBLE
        }
        else finish()
    }

    /**
     * Removes the finish screen and reopens the questions from the first one; FINISH stays true,
     * so back and finish still lead to the ads or close step.
     */
    override fun onCheck() {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.remove(Test_finish).commit()
        position=0
        bastan_yukle()
    }


    /**
     * The exit confirmation is asked only before the test is finished.
     */
    override fun onBackPressed() {
        if (FINISH) {
            d_finish()
        }
        else{
            val builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
            builder.setTitle(getString(R.string.Exit_Question))
            builder.setPositiveButton(R.string.dialog_button_yes) { _, _ -> d_finish() }
            builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ -> }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Before finishing, this records answers and closes the activity; after finishing, it goes to
     * the ads or close step.
     */
    private fun d_finish(){
        if (FINISH.not()){
            // Answers are recorded only once this test's questions have loaded.
            if (::selectedScreen.isInitialized) Test_Finish().operation()
            finish()
        }
        else
        {
            onItemClick_Finish()
        }
    }

    override fun onResume() {
        super.onResume();
        // Sends an explicit broadcast to DefaultReceiver each time the screen comes to the front;
        // onPause sends one to CloseBoardcast.
        val notificationIntent = Intent(this, DefaultReceiver::class.java)
        sendBroadcast(notificationIntent)
    }

    override fun onPause() {
        super.onPause();
        val notificationIntent = Intent(this, CloseBoardcast::class.java)
        sendBroadcast(notificationIntent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sound players made once the questions loaded go with the screen.
        if (::selectedScreen.isInitialized) {
            Yes.release()
            No.release()
        }
    }
}
