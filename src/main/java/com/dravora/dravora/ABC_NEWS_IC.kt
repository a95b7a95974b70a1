/*
 * Shows one news article and lets the reader vote on the items attached to it. onCreate reads the
 * title, link, date, icon and id from the launching intent, shows a loading dialog and starts
 * network(). A successful response goes to call(), which renders the HTML in two WebViews, fills a
 * horizontal RecyclerView through Amazing_Adapter, adds an ad and dismisses the dialog. A click on
 * a list item reaches oy_ver(), which marks the link in News_DB before sending the vote and clears
 * the mark again if the vote fails.
 */
package com.dravora.dravora

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import com.dravora.dravora.Adapter.Amazing_Adapter
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.News_DB
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_Question_Listener
import com.dravora.dravora.Model.ABC_Amazing
import com.dravora.dravora.Model.ABC_Amazing_OK
import com.dravora.dravora.Model.ABC_NewsIc
import com.dravora.dravora.Model.General
import com.dravora.dravora.Notification.Receiver.CloseBoardcast
import com.dravora.dravora.Notification.Receiver.DefaultReceiver
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ABC_NEWS_IC : AppCompatActivity() {

    /**
     * call() appends the night stylesheet to this link when the dark theme is chosen, which is why
     * it is a var and not a val.
     */
    private var blogCssLink = "<link rel='stylesheet' type='text/css' href='" + Constants.IMAGES + "/upload/css/blog.css'>" //Blog CSS

    private val nightCssLink = "<link rel='stylesheet' type='text/css' href='" + Constants.IMAGES + "upload/css/blog_gece.css'>" //Night css

    private lateinit var _name: String

    /**
     * Key for both the article request and the News_DB vote record, and also the path appended to
     * the share URL.
     */
    private lateinit var _link: String

    private lateinit var dialog: AlertDialog

    private lateinit var db : News_DB

    private lateinit var adapter: Amazing_Adapter

    /**
     * The same list instance is handed to the adapter, so oy_ver() can change a count in place and
     * the adapter shows it after notifyDataSetChanged().
     */
    private lateinit var list : List<ABC_Amazing>

    private lateinit var Shared: SharedPreferences;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Shared = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // The theme has to be set before setContentView, or the layout inflates with the default
        // light style.
        if (Shared.getString(Constants.KEY_THEME, Constants.THEME_LIGHT) == Constants.THEME_DARK) {
            setTheme(R.style.DarkTheme)
        }

        setContentView(R.layout.abc_news_ic)

        // The toolbar title is left empty so that only the offset listener below shows the article
        // name, once the bar has mostly collapsed.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //Menülü bar için

        // Both extras are required: if the extras or the value are missing, !! throws and the
        // activity crashes in onCreate.
        _name = intent.extras!!.getString(Constants._NAME)!!

        _link = intent.extras!!.getString(Constants._LINK)!!

        // The dialog stays on screen until call() dismisses it; on any error it stays open with an
        // error message instead.
        dialog = General.dialog(this)
        dialog.show()

        network()

        findViewById<TextView>(R.id.title2).text = _name

        findViewById<TextView>(R.id.date).text = intent.extras!!.getString(Constants._DATE)

        Picasso.with(this).load(Constants.BLOG_IMAGES + intent.extras!!.getString(Constants._ICON)).into(findViewById<ImageView>(R.id.img))

        //Bar kapandığında başlık gösterilir
        val appBarLayout = findViewById<AppBarLayout>(R.id.appBar)

        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // The scroll range is read once, on the first callback, and cached.
            var scrollRange = -1

            var isShow = false

            // verticalOffset is zero when the bar is expanded and grows more negative as it
            // collapses. With a range of 400 and an offset of -300, 400 + -300 = 100 is below 124,
            // so the name is shown.
            override fun onOffsetChanged(appBarLayout1: AppBarLayout?, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout1!!.totalScrollRange
                }
                if (scrollRange + verticalOffset < 124) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = _name
                    isShow = true
                } else if (isShow) {
                    findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar).title = ""
                    isShow = false
                }
            }
        })

        //Paylaşım işlemi
        findViewById<FloatingActionButton>(R.id.floating).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                val name = this@ABC_NEWS_IC.intent.extras!!.getString(Constants._NAME)
                intent.putExtra(Intent.EXTRA_TEXT, name + " https://www.newsportal.example/" + this@ABC_NEWS_IC.intent.extras!!.getString(Constants._LINK))
                startActivity(Intent.createChooser(intent, getString(R.string.Share)))
            }
        })

        //Yorum yap sayfasına git
        findViewById<TextView>(R.id.comment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                go_to_comment()
            }
        })

    }

    //Yorum sayfasına gidilir
    private fun go_to_comment(){
        val intent = Intent(this@ABC_NEWS_IC,ABC_Comment :: class.java)
        // If the caller sent no id, Bundle.getInt returns 0.
        intent.putExtra(Constants._ID, this.intent.extras!!.getInt(Constants._ID))
        startActivity(intent)
    }

    //Optionsmenu oluşturulur
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.abc_news, menu)
        return true
    }


    override fun onBackPressed() {
        //bildirimden mi açıldı ?
        if (intent.hasExtra(Constants.NOTI)){
            // The notification extra only decides whether General.intent runs before finish;
            // finish runs in both cases.
            General.intent(this)
        }
        finish()
    }

    //Options item işlemleri
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item!!.itemId){
            // The up arrow goes through onBackPressed, so it gets the same handling for the
            // notification case.
            android.R.id.home -> onBackPressed()
            R.id.yorum -> go_to_comment()
        }

        return super.onOptionsItemSelected(item)
    }

    //network işlemi yapılacak
    private fun network(){
        // The try covers only building and enqueuing the call. The callbacks run later, so their
        // errors are handled inside them and not by this catch.
        try {
            val api = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            val call = api.getSelectedNewsIC(this@ABC_NEWS_IC.getString(R.string.b_i_2),_link)

            call.enqueue(object : Callback<List<ABC_NewsIc>> {
                override fun onResponse(call: Call<List<ABC_NewsIc>>, response: Response<List<ABC_NewsIc>>) {
                    // The first element's error flag decides between showing content and showing
                    // the error; an empty body shows the error.
                    if (response.isSuccessful && response.body()!!.firstOrNull()?._ERROR == false) {
                        this@ABC_NEWS_IC.call(response.body()!!)
                    } else {
                        dialog()
                        // The last argument tells the error paths apart: "1" for an unsuccessful
                        // response, "2" for a failed request, "3" for an exception thrown here.
                        General.err(this@ABC_NEWS_IC, this@ABC_NEWS_IC.getString(R.string.b_i_2), "null", "1")
                    }
                }

                override fun onFailure(call: Call<List<ABC_NewsIc>>, t: Throwable) {
                    dialog()
                    General.err(this@ABC_NEWS_IC, this@ABC_NEWS_IC.getString(R.string.b_i_2), t.message.toString(), "2")
                }
            })
        } catch (e: Exception) {
            dialog()
            General.err(this@ABC_NEWS_IC, this@ABC_NEWS_IC.getString(R.string.b_i_2), e.message.toString(), "3")
        } finally {
            // This runs right after enqueue, before any response arrives, so the user can cancel
            // the loading dialog while waiting.
            dialog.setCancelable(true)
        }
    }

    //Hata mesajı gerekirse
    private fun dialog(){
        // Only the text inside the open dialog is swapped for the general error message; the
        // dialog itself stays on screen.
        dialog.findViewById<TextView>(R.id.message)!!.text = General.genel_err(this@ABC_NEWS_IC)
    }

    //veriler yerleştiriliyor
    private fun call(body: List<ABC_NewsIc>){
        // Both WebViews are reset before new HTML is loaded into them.
        findViewById<WebView>(R.id.webview1).clearCache(true)
        findViewById<WebView>(R.id.webview2).clearCache(true)
        findViewById<WebView>(R.id.webview1).clearFormData()
        findViewById<WebView>(R.id.webview2).clearFormData()
        if (Shared.getString(Constants.KEY_THEME, Constants.THEME_LIGHT) == Constants.THEME_DARK) {
            blogCssLink+= nightCssLink
        }

        // The stylesheet link(s) come before the article HTML, so the content is styled by
        // blog.css, plus the night stylesheet in the dark theme.
        findViewById<WebView>(R.id.webview1).loadDataWithBaseURL("", blogCssLink + body[0]._CONTENT, "text/html", "UTF-8", "")
        // The second body is loaded only when its value is not the app's R.string.False text.
        if (body[0]._CONTENT_2 != this@ABC_NEWS_IC.getString(R.string.False)){
            findViewById<WebView>(R.id.webview2).loadDataWithBaseURL("", blogCssLink + body[0]._CONTENT_2, "text/html", "UTF-8", "")
        }


        val linearLayoutManager =  LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)


        // Only the first element of the response is used; a null item list makes !! throw.
        list=  body[0].abc_amazing!!

        adapter =  Amazing_Adapter(this@ABC_NEWS_IC,findViewById<RecyclerView>(R.id.recyclerview).measuredWidth,list)

        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = linearLayoutManager

        // The ad size follows the same check on the second body as the second WebView.
        addAds(body[0]._CONTENT_2)

        dialog.dismiss()

        // The database is created only here, so item clicks can reach News_DB only after a
        // successful load.
        db = News_DB(this@ABC_NEWS_IC)

        adapter.setListener(object : ABC_Question_Listener {
            override fun onItemClick(yer: Int) {
                // A vote is sent only when ASK_AMAZING returns true for this link; otherwise the
                // user gets the "already voted" style message.
                if (db.ASK_AMAZING(_link)!!){
                    oy_ver(yer)
                }else{
                    General.t( getString(R.string.Daha_Oy),this@ABC_NEWS_IC)
                }
            }
        })

    }

    //Reklam ekleniyor
    private fun addAds(_CONTENT_2:String){
        val adView = AdView(this)
        // LARGE_BANNER with the medium unit when there is a second body; the plain BANNER unit
        // otherwise.
        if (_CONTENT_2 != getString(R.string.False)){
            adView.adSize = AdSize.LARGE_BANNER
            adView.adUnitId = getString(R.string.news_medium)
        }else{
            adView.adSize = AdSize.BANNER
            adView.adUnitId = getString(R.string.news_banner)
        }
        findViewById<RelativeLayout>(R.id.adMobView).addView(adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    //Oy verme işlemi
   private fun oy_ver(yer: Int){
        // The link is marked with 1 before the request goes out, so further taps are refused while
        // it is in flight. Each failure path writes 0 back, which allows another try.
        db.UPDATE_AMAZING(_link, 1)
        try {
            val api = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            val call = api.getSelectedAMAZING(this@ABC_NEWS_IC.getString(R.string.o),_link,yer)

            call.enqueue(object : Callback<List<ABC_Amazing_OK>> {
                override fun onResponse(call: Call<List<ABC_Amazing_OK>>, response: Response<List<ABC_Amazing_OK>>) {
                    // The vote counts as accepted only when the first element's _K is true.
                    if (response.isSuccessful && response.body()!![0]._K) {
                        General.t(getString(R.string.OK_Oy),this@ABC_NEWS_IC)

                        // yer is the position of the tapped item. Its local count goes up by one,
                        // so the screen updates without loading the article again.
                        list[yer]._A =  list[yer]._A+1

                        adapter.notifyDataSetChanged()
                    } else {
                        General.err(this@ABC_NEWS_IC, this@ABC_NEWS_IC.getString(R.string.o), "null", "1")
                        General.t(getString(R.string.ERR_OY),this@ABC_NEWS_IC)
                        db.UPDATE_AMAZING(_link, 0)
                    }
                }

                override fun onFailure(call: Call<List<ABC_Amazing_OK>>, t: Throwable) {
                    General.err(this@ABC_NEWS_IC, this@ABC_NEWS_IC.getString(R.string.o),t.message.toString(), "2")
                    General.t(getString(R.string.ERR_OY),this@ABC_NEWS_IC)
                    db.UPDATE_AMAZING(_link, 0)
                }
            })
        } catch (e: Exception) {
            General.err(this@ABC_NEWS_IC, this@ABC_NEWS_IC.getString(R.string.o), e.message.toString(), "3")
            General.t(getString(R.string.ERR_OY),this@ABC_NEWS_IC)
            db.UPDATE_AMAZING(_link, 0)
        }
    }

    //DefaultReceiver yayını gönderilir
    override fun onResume() {
        super.onResume()
        // Sends an explicit broadcast to DefaultReceiver every time the activity comes to the
        // foreground.
        this@ABC_NEWS_IC.sendBroadcast(Intent( this@ABC_NEWS_IC, DefaultReceiver::class.java))
    }

    //CloseBoardcast yayını gönderilir
    override fun onPause() {
        super.onPause()
        // Sends the matching CloseBoardcast broadcast whenever the activity leaves the foreground.
        this@ABC_NEWS_IC.sendBroadcast(Intent(this@ABC_NEWS_IC, CloseBoardcast::class.java));
    }
}
