/*
 * Hosts the app's main screen. It applies the stored theme, builds the toolbar and navigation
 * drawer, and places one content fragment into R.id.container through call(), chosen by the shared
 * companion fields yer and _link_. Drawer items and back presses change yer and v_position and
 * then run call() again. The QR scanner and the suggestion form sit on top of the content on the
 * back stack, under the names "qr" and "oneri". A locked item in Category_Ic goes through
 * revarded_kontrol, which either opens it at once or shows a rewarded video ad; the ad callbacks
 * then record the unlock in update_db and open the saved item.
 */
package com.dravora.dravora

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.dravora.dravora.Database.Constants.KEY_ADS
import com.dravora.dravora.Database.Constants.KEY_THEME
import com.dravora.dravora.Database.Constants.KEY_TIME
import com.dravora.dravora.Database.Constants.KEY_ZAMAN
import com.dravora.dravora.Database.Constants.THEME_DARK
import com.dravora.dravora.Database.Constants.THEME_LIGHT
import com.dravora.dravora.Database.Constants._LINK
import com.dravora.dravora.Database.Constants._REWARDED_TIME_DEFAULT
import com.dravora.dravora.Database.Constants._TOTAL_KONT
import com.dravora.dravora.Database.Constants._TOTAL_SABITI
import com.dravora.dravora.Database.Constants._TOTAL_SURE
import com.dravora.dravora.Database.Constants.Keep_Screen_On
import com.dravora.dravora.Database.Constants.Sounds_On
import com.dravora.dravora.Database.Constants.Vibration_On
import com.dravora.dravora.Database.UPDATE_DB
import com.dravora.dravora.Fragment.ABC_News
import com.dravora.dravora.Fragment.ABC_QR
import com.dravora.dravora.Fragment.Category_Ic
import com.dravora.dravora.Fragment.Category_List
import com.dravora.dravora.Fragment.oneri
import com.dravora.dravora.Interface.ABC_Menu_Listiner
import com.dravora.dravora.Interface.ABC_REVARDED
import com.dravora.dravora.Interface.ABC_Update
import com.dravora.dravora.Model.General.gerekli
import com.dravora.dravora.Model.General.goto_
import com.dravora.dravora.Model.General.nC
import com.dravora.dravora.Model.General.oyla
import com.dravora.dravora.Model.General.t
import com.dravora.dravora.Notification.Receiver.BADGER_RESET
import com.dravora.dravora.Notification.Receiver.CloseBoardcast
import com.dravora.dravora.Notification.Receiver.DefaultReceiver
import java.sql.Timestamp

/**
 * Implements the drawer listener, ABC_Menu_Listiner (whose call() it overrides) and the rewarded
 * ad listener, so all three kinds of events arrive on this one instance.
 */
class Dravora : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, ABC_Menu_Listiner,
        RewardedVideoAdListener {

    /**
     * @v_position ; Uygulama içindeki liste sayfalarında, geri tuşuna basılınca, gidilmesi gereken konumu tutar.
     */

    private lateinit var rewardedVideoAd: RewardedVideoAd
    /**
     * Only onRewarded sets this to true. revarded_kontrol clears it before each show, and
     * onRewardedVideoAdClosed reads it to choose between reloading the ad and opening the item.
     */
    private var rewarded = false
    /**
     * The pending item's position, link and name are saved by revarded_kontrol before the ad
     * shows, because the later ad callbacks do not carry them; onRewardedVideoAdClosed hands them
     * back to categoryIc.revarded_click.
     */
    private  var rewardedPosition = 0
    private var rewardedLink = ""
    private var rewardedName = ""


    /**
     * Starts at 1. Values 1 and 2 choose the message in onRewarded, and 2 also chooses the quiz ad
     * unit in loadRewardedVideoAd; any other value uses the lessons unit.
     */
    private var rewardedTip = 1


    private lateinit var shared: SharedPreferences
    /**
     * Assigned only when call() runs with yer 1. onBackPressed (yer 1) and both rewarded paths use
     * it, so they assume a Category_Ic has been shown first.
     */
    private lateinit var categoryIc: Category_Ic
    private var qrReady = true
    /**
     * Each holds the overlay added most recently, so its update callback can be attached right
     * after the add transaction.
     */
    private lateinit var qrFragment: ABC_QR
    private lateinit var oneriFragment: oneri


    /**
     * Companion fields are static: they are shared by every instance and outlive a recreation of
     * this activity within the same process.
     */
    companion object {
        var Night_mode = false
        var v_position = 0
        lateinit var update_db: UPDATE_DB
        var _link_ = ""
        /**
         * yer drives call(): 1 shows Category_Ic for _link_, 2 shows ABC_News, and anything else
         * shows Category_List. Drawer items other than the named ones set 3, which ends in
         * Category_List.
         */
        var yer = 0
        /**
         * Read once in onCreate from nC(this). call() checks it before showing ABC_News.
         */
        var internet = true

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       // yer = 0 default seçilmiş oluyor.
        // linke bakılıyor, gelen degere göre, linke uygun yer set edilip acilis yapilmis oluyor.
        shared= PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val tema = shared.getString(KEY_THEME, THEME_LIGHT)

        // The theme must be set before setContentView inflates the layout; the light theme stays
        // in force for any stored value other than THEME_DARK. Night_mode follows the theme.
        if(tema == THEME_DARK){
            setTheme(R.style.DarkTheme)
            Night_mode = true
        } else Night_mode = false

        // A new UPDATE_DB is made on each onCreate, before other_() runs, and the rewarded checks
        // read from it.
        update_db = UPDATE_DB(this)
        internet = nC(this)

        // other_() runs after this line because it reads views in the navigation header, which
        // exist only once the layout is inflated.
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // The toggle links the drawer to the toolbar's home button. syncState matches the icon to
        // the drawer's current open state.
        val toggle = ActionBarDrawerToggle(
                this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        // Context.getColor(int) exists from API 23; older versions use the Resources method
        // instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            toggle.drawerArrowDrawable.color= getColor(R.color.colorWhite)
        }else{
            toggle.drawerArrowDrawable.color= resources.getColor(R.color.colorWhite)
        }

        // statusBarColor exists from API 21 and takes effect only when the translucent-status flag
        // is cleared and system bar backgrounds are drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = ContextCompat.getColor(this@Dravora, R.color.colorPrimary)
            }

        }

        other_()

        // This runs before onStart, whose call() reads yer. With link_rc present, the link stored
        // under _LINK opens as Category_Ic; call() still falls back to 0 if that link is empty.
        if (intent.hasExtra("link_rc")) {
            yer = 1
            _link_ = intent.getStringExtra(_LINK)
        } else {
            yer = 0
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Always returns false, even after handling the QR item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

      when(item.itemId){
             R.id.qr->{
                 if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    // qrReady alternates the QR item between adding the scanner and removing it,
                    // and only flips once camera permission is granted; it is set again whenever
                    // the scanner closes.
                    if(qrReady){
                        // When Camera_izni returns false, nothing is added and qrReady stays true,
                        // so the next tap asks again.
                        val izin=ABC_izin(this).Camera_izni()
                        if (izin){
                            qrFragment= ABC_QR()
                            supportFragmentManager.beginTransaction()
                                    .add(R.id.container,qrFragment)
                                    .addToBackStack("qr").commit()
                            // The scanner's own onUpdate pops the "qr" entry and resets the item.
                            // It is attached right after commit(), which runs asynchronously, so
                            // the callback is in place before the fragment is attached.
                            qrFragment.update(object : ABC_Update{
                                override fun onUpdate(b: Boolean) {
                                    supportFragmentManager.popBackStack("qr", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                    qrReady=true
                                }
                            })
                            qrReady=false
                        }
                    }else{
                        // A second tap removes the scanner, together with every entry above it,
                        // through POP_BACK_STACK_INCLUSIVE.
                        supportFragmentManager.popBackStack("qr", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        qrReady=true
                    }

                 }else{
                     t("Bu telefonda desteklenmiyor",this)
                 }

             }
         }
        return false
    }

    override fun onStart() {
        super.onStart()
        // call() runs on every onStart, so each return to the activity replaces the content
        // fragment to match the current yer and _link_.
        call()

    }

    override fun onBackPressed() {

        // An open drawer only closes; a scanner or suggestion form on the back stack is taken off.
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            return
        }
        val fm = supportFragmentManager
        if (fm.backStackEntryCount > 0) {
            // Only a top entry named "qr" resets qrReady; popping "oneri" leaves it unchanged.
            if (fm.getBackStackEntryAt(fm.backStackEntryCount - 1).name == "qr") qrReady = true
            super.onBackPressed()
            return
        }
        // With yer 1, a v_position above 0 lets Category_Ic move back a level. At 0, the link is
        // cleared, so call() falls back to Category_List.
        when(yer){
            1->{

                if(v_position>0){
                    categoryIc.position_git()
                }else{
                    v_position=0
                    _link_=""
                    call()
                }

            }

            else->{
                // Example: after news (yer 2) or another drawer screen (yer 3), back resets yer to
                // 0 and shows Category_List. A further back at yer 0 finishes the activity.
                if(yer>0){
                    v_position=0
                    yer=0
                    _link_=""
                    call()
                }else{
                    finish()
                }
            }


        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.ayarlar ->{

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                   startActivity(Intent(this,SettingsActivity::class.java))

                }else{
                    t("Bu telefonda desteklenmiyor", this)
                }
            }
            R.id.oneri->{
                // Each tap adds a new oneri over the content. Its callback pops "oneri" and hides
                // the keyboard that the form may have opened.
                oneriFragment= oneri(this)
                supportFragmentManager.beginTransaction()
                        .add(R.id.container,oneriFragment)
                        .addToBackStack("oneri").commit()

               oneriFragment.update(object : ABC_Update{
                    override fun onUpdate(b: Boolean) {
                        supportFragmentManager.popBackStack("oneri", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        hiderKeyborad()
                    }

                })
            }
            R.id.oyla->{
                goto_(this,getString(R.string.aol))
            }
            R.id.cikis -> {

                finish()

            }
            else->{
                // Only 1 and 2 have branches in call(), so yer 3 takes the default and shows
                // Category_List.
                yer=3
                call()
            }

        }
        // Runs for every branch, including after finish().
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * @func Call
     * genel olarak çıkacak fragmenti açmaya yarıyor.
     *  Ne açılacağı yer'e göre belirleniyor.
     *  0: Category_List
     *  1: Catogory_İc
     *  2: ABC_News (internet varsa)
     */

    override fun call() {
         // While _link_ is empty, any yer becomes 0, including 2 and 3.
         if(_link_==""){
             yer=0
         }

        when(yer){
            1->{
                // A new Category_Ic is built on every call and stored in categoryIc, so back
                // handling and the rewarded listener always reach the fragment now shown.
                categoryIc= Category_Ic(_link_,supportFragmentManager,this)
                Fragment_Show(categoryIc)
                categoryIc.setRewardedListener(object : ABC_REVARDED{
                    override fun onClick(p: Int, name: String, link: String, tip: Int) {
                        revarded_kontrol(p,name,link,tip)
                    }
                })
            }
            2->{
                if(internet){
                    Fragment_Show(ABC_News())
                }else{
                    // Without internet, gerekli runs and call() repeats with yer 0. That lands in
                    // Category_List, so the recursion stops after one step.
                    gerekli(this)
                    yer=0
                    call()
                }

            }
            else->Fragment_Show(Category_List())
        }
    }
    /**
     * @func Fragment_Show
     * Call Func'ın seçtiği fragmenti container'a yerleştirir.
     */

    private fun Fragment_Show(a: Fragment) {
        // replace is used without addToBackStack, so going back between content screens is handled
        // by onBackPressed's yer logic, not by the fragment back stack.
        supportFragmentManager.beginTransaction().replace(R.id.container, a).commit()

    }


    private fun other_() {

         // Keep_Screen_On defaults to true, so the screen stays on unless the setting has been
         // turned off.
         if(shared.getBoolean(Keep_Screen_On,true)){
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }


        // On the first run (KEY_ZAMAN unset), a deadline one hour ahead (3,600,000 ms) is stored.
        // Later runs set KEY_ADS once that deadline has passed, and this block is then skipped.
        // Example: a first start at T stores T+3,600,000; a start at T+3,700,000 sets KEY_ADS.
        if(!shared.getBoolean(KEY_ADS,false)){
            val editor=shared.edit()
            val time=Timestamp(System.currentTimeMillis()).time
            if (shared.getBoolean(KEY_ZAMAN,true)){
                editor.putBoolean(KEY_ZAMAN,false)
                editor.putLong(KEY_TIME,time+3600000)
            }else{
                // If KEY_TIME is missing, the default is one hour from now, which is never earlier
                // than now, so KEY_ADS is not set.
                val kayitTime=shared.getLong(KEY_TIME,time+ 3600000)
                if(kayitTime<time) {
                    editor.putBoolean(KEY_ADS,true)
                }
            }
            // commit() writes synchronously on the main thread.
            editor.commit()
        }



        // Only enabled settings are raised to alpha 1 here. The click handlers below switch each
        // icon between 1 and 0.2 and save the new value through degistir.
        val header =findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

        if (shared.getBoolean(Vibration_On,true)){
            header.findViewById<ImageView>(R.id.vib_img).alpha = 1f

        }

        if(shared.getBoolean(Sounds_On,true)){
            header.findViewById<ImageView>(R.id.audio_img).alpha=1f
        }

        if (Night_mode){
            header.findViewById<ImageView>(R.id.night_img).alpha=1f
        }




        header.findViewById<RelativeLayout>(R.id.buttontitresim).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The stored value is read at click time, not cached, so each tap flips whatever
                // is currently saved.
                if (shared.getBoolean(Vibration_On,true)){
                    header.findViewById<ImageView>(R.id.vib_img).alpha = .2f
                    degistir(Vibration_On,false)
                }else{
                    header.findViewById<ImageView>(R.id.vib_img).alpha = 1f
                    degistir(Vibration_On,true)
                }

            }

        })

       header.findViewById<RelativeLayout>(R.id.buttonses).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (shared.getBoolean(Sounds_On,true)){
                    header.findViewById<ImageView>(R.id.audio_img).alpha = .2f
                    degistir(Sounds_On,false)
                }else{
                    header.findViewById<ImageView>(R.id.audio_img).alpha = 1f
                    degistir(Sounds_On,true)
                }

            }

        })

        header.findViewById<RelativeLayout>(R.id.buttongecemodu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                // Flips the stored theme. It only takes effect on recreation, so TaskStackBuilder
                // restarts the task with this activity's own intent, and onCreate then reads the
                // new value.
                if (shared.getString(KEY_THEME, THEME_LIGHT) == THEME_DARK){
                    val editor= shared.edit()
                    editor.putString(KEY_THEME, THEME_LIGHT)
                    editor.commit()

                }else{
                    val editor= shared.edit()
                    editor.putString(KEY_THEME, THEME_DARK)
                    editor.commit()
                }

                TaskStackBuilder.create(this@Dravora)
                    .addNextIntent(intent)
                    .startActivities()

            }

        })

        // _TOTAL defaults to 14,400,000 and _SAVED to 0. oyla is called only when the saved total
        // exceeds _TOTAL and _TOTAL_KONT is still false.
        val _TOTAL = shared.getLong(_TOTAL_SABITI, 14400000)
        val _SAVED= shared.getLong(_TOTAL_SURE, 0)
        if (_TOTAL - _SAVED< 0){
            if (!shared.getBoolean(_TOTAL_KONT, false)){
                oyla(this, shared.getLong(_TOTAL_SURE, 0), shared)
            }
        }

        // The listener is set before the first loadAd, so load and reward callbacks reach this
        // activity. Initialization and the first load repeat on every onCreate.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        rewardedVideoAd.rewardedVideoAdListener = this

        loadRewardedVideoAd()

        if (!internet){
            t("Çevrim dışı kullanılıyor",this)
        }





    }

    /**
     * Writes a single boolean setting synchronously.
     */
    private fun degistir(b: String, kont: Boolean) {
        val editor= shared.edit()
        editor.putBoolean(b,kont)
        editor.commit()
    }

    override fun onResume() {
        super.onResume()
        // Forwards lifecycle changes to the ad instance created in other_(). Every resume also
        // sends explicit broadcasts to DefaultReceiver and BADGER_RESET.
        rewardedVideoAd.resume(this)
        sendBroadcast(Intent(this, DefaultReceiver::class.java))
        sendBroadcast(Intent(this, BADGER_RESET::class.java))
    }

    override fun onPause() {
        super.onPause()
        rewardedVideoAd.pause(this)
        // Every pause sends an explicit broadcast to CloseBoardcast.
        sendBroadcast(Intent(this, CloseBoardcast::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        rewardedVideoAd.destroy(this)
    }



    private fun revarded_kontrol(p: Int, name: String, link: String, tip: Int) {
        /**
         * @func REvarded func...
         * reklam olayi icin.
         */
        val kaydedilen=updateDbRewarded(link)

        // The value ASK_REWARDED returns for the link is used as a millisecond time. The item
        // opens directly while that time plus _REWARDED_TIME_DEFAULT is still in the future;
        // otherwise an ad is required. Example: stored K opens directly at any moment before
        // K+_REWARDED_TIME_DEFAULT.
        if (kaydedilen+_REWARDED_TIME_DEFAULT>System.currentTimeMillis()){
            categoryIc.revarded_click(p,link,name,tip)

        }else{

            //Kilit açılacak kaydet.
            rewarded=false
            rewardedPosition=p
            rewardedTip=tip
            rewardedLink=link
            rewardedName=name

            if(rewardedVideoAd.isLoaded){
                rewardedVideoAd.show()
            }else{
                // When no ad is loaded yet, this starts a load and the user must tap again.
                // onRewardedVideoAdLoaded is empty, so nothing opens by itself when loading
                // finishes.
                loadRewardedVideoAd()
                t("Bir kaç saniye bekleyiniz.\nReklam yükleniyor.",this)
            }
        }


    }

    private fun updateDbRewarded(link: String) = update_db.ASK_REWARDED(link)

    /**
     * The ad unit follows rewardedTip at load time. Loads started in other_() or after a close use
     * the type of the item saved last, so a preloaded ad may belong to the previous type.
     */
    private fun loadRewardedVideoAd(){
        var unite=getString(R.string.lessons_revarded)
        if (rewardedTip==2){
            unite=getString(R.string.unite_quiz_revarded)
        }
        rewardedVideoAd.loadAd(unite, AdRequest.Builder().build())
    }




    override fun onRewardedVideoAdLoaded() {

    }

    override fun onRewardedVideoAdOpened() {

    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdClosed() {
       // A fully watched ad triggers onRewarded, which sets rewarded before the close. If rewarded
       // is still false, a new ad is loaded; otherwise the saved item opens, and no reload happens
       // until the next request.
       if (!rewarded){
           loadRewardedVideoAd()
           t("Sonuna kadar izlemelisiniz.",this)
       }else{
           categoryIc.revarded_click(rewardedPosition,rewardedLink,rewardedName,rewardedTip)
       }
    }

    override fun onRewarded(reward: RewardItem) {
       rewarded=true
        // Records the unlock for rewardedLink, which later ASK_REWARDED checks in revarded_kontrol
        // read. Types other than 1 and 2 get no message.
        update_db.ADD_REWARDED(rewardedLink)
        if (rewardedTip==1){
            t("24 saatliğine $rewardedName dersinin kilidi açıldı",this)
        }else if(rewardedTip==2){
            t("24 saatliğine $rewardedName testinin kilidi açıldı.",this)
        }
    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdFailedToLoad(i: Int) {

    }

    override fun onRewardedVideoCompleted() {

    }

    /**
     * Edittext vb sonrası ekran kapandığı durumunda, klavyeyi kapatması için yapıldı.
     */

    private fun hiderKeyborad() {
        val inputManager:InputMethodManager=getSystemService(Context.INPUT_METHOD_SERVICE)as InputMethodManager
        // currentFocus can be null. A new View that is not attached to any window has no window
        // token, so null is passed in that case.
        inputManager.hideSoftInputFromWindow((this.currentFocus ?: View(this)).windowToken,0)
    }






}
