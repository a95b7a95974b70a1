/*
 * Handles incoming VIEW links: it takes the text after ".com/", splits it on "/", and uses the
 * second segment to choose between the main screen (Dravora), a lessons screen, a news screen and
 * a test screen. The lesson-note, blog and test routes may fetch data through a Retrofit service
 * and store the results in local databases before they open a screen. The test route first checks
 * the local tables and asks the server only for what is missing. When a screen should sit above
 * the main screen, a TaskStackBuilder starts both together. Short links, unsuccessful responses,
 * request failures and exceptions raised while making or enqueueing a call all fall back to
 * openMain.
 */
package com.dravora.dravora.Database

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.TaskStackBuilder
import android.util.Log
import com.dravora.dravora.ABC_Lessons
import com.dravora.dravora.ABC_NEWS_IC
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Model.ABC_CategoryItem
import com.dravora.dravora.Model.ABC_LESSONS_RC
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.Model.ABC_News_Model
import com.dravora.dravora.Model.ABC_Test_Rc
import com.dravora.dravora.Dravora
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A pass-through activity: it sets no content view and only starts other activities from the
 * incoming link.
 */
class LinkReceiverActivity : Activity() {
    /**
     * Holds this activity so the anonymous Retrofit callbacks can reach it, because inside those
     * objects `this` means the Callback.
     */
    private var context: LinkReceiverActivity = this
    private val list: MutableList<String> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finish() only asks for the activity to close once onCreate returns, so the routing below
        // still runs. Callbacks that arrive later still start activities from this instance.
        finish()

        // Any other intent (no data, or a different action) starts nothing, and the activity
        // simply closes.
        if (intent.dataString != null && Intent.ACTION_VIEW == intent.action) {
            // Path after the host: parts[1] is the section, parts[2] the item link
            val link: String = intent.dataString!!.substring(intent.dataString!!.indexOf(".com/") + 5)
            // Example: if the remaining text is "tr/ders/matematik", parts is
            // ["tr","ders","matematik"], so parts[1] is "ders". If ".com/" is missing, indexOf
            // gives -1 and the cut starts at index 4.
            val parts = link.split(Regex("/"))
            Log.e("bas","${parts}")
            // Shared by every branch. It is a nullable var captured by the callbacks, which is why
            // they use `intent2!!`.
            var intent2: Intent? = null
            // A link with no section, or a section with no item, opens the main screen.
            if (parts.size < 3) {
                openMain()
            } else {
                // parts[1] picks the route; parts[2] is the item key sent to the server or used
                // for local lookups.
                when (parts[1]) {
                    "ders" -> {
                        if (!General_DB(this).ASK_RECORD(parts[2], Constants.CATEGORY)) {
                            list.add(0, "category")
                        }
                        // No network call here: Dravora gets the raw item link together with
                        // link_rc = "true".
                        intent2 = Intent(this, Dravora::class.java);
                        intent2.putExtra("link_rc", "true")
                        intent2.putExtra(Constants._LINK, parts[2])
                        startActivity(intent2)
                    }
                    "ders_notu" ->{
                        // intent3 is the main screen placed underneath, and intent2 is the lessons
                        // screen placed on top of it.
                        val intent3 = Intent(this, Dravora::class.java)
                        intent2 = Intent(this, ABC_Lessons::class.java)
                        try {

                            // The try only covers building the service and enqueueing the call.
                            // onResponse and onFailure run later, outside it.
                            val apiService = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                            apiService.getLessonsRc("deneme2","lessons", parts[2]).enqueue(object : Callback<List<ABC_LESSONS_RC>> {
                                override fun onResponse(call: Call<List<ABC_LESSONS_RC>>, response: Response<List<ABC_LESSONS_RC>>) {
                                    if (response.isSuccessful) {
                                        // flag: open the lessons screen on top of the main screen
                                        var flag = false
                                        // u_flag and unite_flag decide which extra the lessons
                                        // screen gets. At most one of them is ever set.
                                        var u_flag = false
                                        var unite_flag = false
                                        when {
                                            // The optional fourth segment picks the mode. "kitap"
                                            // opens book mode, "hizli_ozet" sets unite_flag, a
                                            // segment starting with "unite" (for example "unite3")
                                            // sets u_flag, and anything else, or no fourth
                                            // segment, opens plainly.
                                            parts.size>3 -> when (parts[3]) {
                                                "kitap" -> {
                                                    // Book mode starts only the main screen with the
                                                    // BOOK extra. flag stays false, so the lessons
                                                    // screen below is not opened.
                                                    intent3.putExtra("link_rc", "true")
                                                    intent3.putExtra(Constants._LINK, response.body()!![0].C)
                                                    intent3.putExtra(Constants.BOOK, true)
                                                    startActivity(intent3)
                                                }
                                                "hizli_ozet" -> {
                                                    flag = true
                                                    unite_flag = true
                                                }
                                                else -> {
                                                    when{
                                                        // indexOf == 0 means parts[3] begins with "unite".
                                                        parts[3].indexOf("unite")==0 -> {
                                                            flag = true
                                                            u_flag = true
                                                        }
                                                        else -> flag = true
                                                    }
                                                }
                                            }
                                            else -> flag = true
                                        }

                                        if (flag) {
                                            intent3.putExtra("link_rc", "true")
                                            intent3.putExtra(Constants._LINK, response.body()!![0].C)
                                            // Expects the body to hold at least one item whose A
                                            // list is non-empty. Its first _LINK becomes the
                                            // lesson link, while C from the same item is the main
                                            // screen's link.
                                            intent2!!.putExtra(Constants._LINK,response.body()!![0].A!![0]._LINK)
                                            when{
                                                unite_flag->intent2!!.putExtra(Constants._UNITE_OK,true)
                                                u_flag->intent2!!.putExtra(Constants._U_OK,true)
                                            }
                                            // Adding intent3 first makes the main screen the
                                            // back-stack entry below the lessons screen, so Back
                                            // from the lessons screen returns to it.
                                            TaskStackBuilder.create(context)
                                                .addNextIntent(intent3)
                                                .addNextIntent(intent2!!)
                                                .startActivities()
                                        }




                                    } else {
                                        // Every non-2xx reply falls back to a plain main screen.
                                        openMain()
                                    }
                                }

                                override fun onFailure(call: Call<List<ABC_LESSONS_RC>>, t: Throwable) {
                                    openMain()
                                }
                            })


                        } catch (e: Exception) {
                            openMain()
                        }
                    }
                    "blog" -> {
                        // Blog posts open the news screen directly, without a back stack under it.
                        intent2 = Intent(this, ABC_NEWS_IC::class.java)
                        try {

                            val apiService = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                            apiService.getNewsRc("deneme2","newx", parts[2]).enqueue(object : Callback<List<ABC_News_Model>> {
                                override fun onResponse(call: Call<List<ABC_News_Model>>, response: Response<List<ABC_News_Model>>) {
                                    if (response.isSuccessful) {
                                        // All returned news items are saved to News_DB first. Then
                                        // the first item's id, name, link and icon are passed as
                                        // extras.
                                        val dbnews = News_DB(context)
                                        dbnews.ADD_ALL_RECORDS(response.body()!!)
                                        intent2!!.putExtra(Constants._ID, response.body()!![0]._ID)
                                        intent2!!.putExtra(Constants._NAME, response.body()!![0]._NAME)
                                        intent2!!.putExtra(Constants._LINK, response.body()!![0]._LINK)
                                        intent2!!.putExtra(Constants._ICON, response.body()!![0]._ICON)
                                        startActivity(intent2)

                                    } else {
                                        openMain()
                                    }
                                }

                                override fun onFailure(call: Call<List<ABC_News_Model>>, t: Throwable) {
                                    openMain()
                                }
                            })


                        } catch (e: Exception) {
                            openMain()
                        }
                    }
                    "test" -> {
                        // Flags tell whether the category and lesson are already stored locally
                        var ctg_flag = false
                        var lsn_flag = false
                        // The main screen placed under the test screen. It gets a _LINK extra only
                        // once the category link is known, locally or from the server.
                        val intent3 = Intent(this, Dravora::class.java)
                        intent3.putExtra("link_rc", "true")
                        var category_item = ABC_CategoryItem()
                        var lessons_item = ABC_LessonsItem()
                        intent2 = Intent(this, ABC_TEST::class.java)
                        // Only a link with exactly four segments carries a position. A non-numeric
                        // fourth segment is ignored by the empty catch.
                        if (parts.size == 4) {
                            try {
                                intent2.putExtra("position", parts[3].toInt())
                            } catch (e: Exception) {

                            }
                        }
                        // The test link is the text after the last '-'. For example, "konu-adi-42"
                        // gives "42". With no '-', lastIndexOf is -1, so +1 gives 0 and the whole
                        // segment is used.
                        intent2.putExtra(Constants._LINK, parts[2].substring(parts[2].lastIndexOf("-") + 1))

                        // The local lookup uses the full parts[2], not the trimmed link.
                        var test_item = Test_DB(context).RC_(parts[2])
                        // A date id of 0 is replaced by Test_Date_DB's value for the same key, but
                        // only when that value is non-zero.
                        if (test_item._TEST_DATE_ID==0){
                            val td = Test_Date_DB(context).RC_Link(parts[2])
                            if (td != 0) test_item._TEST_DATE_ID=td

                        }

                        // A non-zero _D_SAYISI is used as the key into Lessons_DB. A lesson with
                        // non-zero _OK counts as found, and its _OK is then the key into
                        // Category_DB.
                        if (test_item._D_SAYISI != 0) {
                            lessons_item = Lessons_DB(context).RC_Link(test_item._D_SAYISI)
                            if (lessons_item._OK != 0) {
                                lsn_flag = true
                                // The test's own name is preferred, and the lesson name is used
                                // only when the test name is empty.
                                if (test_item._NAME == ""){
                                    intent2.putExtra(Constants._NAME,lessons_item._NAME)
                                }
                                else{
                                    intent2.putExtra(Constants._NAME,test_item._NAME)
                                }
                                category_item = Category_DB(context).Rc_link(lessons_item._OK)
                                // The category counts as found only when its _LINK is non-empty.
                                // Because this check is nested inside the lesson check, ctg_flag
                                // can be true only if lsn_flag is.
                                if (category_item._LINK != "") {
                                    ctg_flag = true
                                    intent3.putExtra(Constants._LINK, category_item._LINK)
                                }
                            }
                        }

                        // When both are known locally, the screens open at once with no request.
                        if (ctg_flag && lsn_flag) {
                            intent2.putExtra(Constants.DATE_ID,test_item._TEST_DATE_ID)
                            TaskStackBuilder.create(context)
                                .addNextIntent(intent3)
                                .addNextIntent(intent2)
                                .startActivities()

                        } else {

                            // Request only the parts that are missing locally
                            var cnt = parts[2] + "|"
                            // Example: if both are missing, cnt is "abc-42|lessons|category". If
                            // only the category is missing, it is "abc-42|category".
                            if (!lsn_flag) cnt += "lessons|"
                            if(!ctg_flag) cnt+="category"

                            try {

                                val apiService = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                                apiService.getTestRc("deneme2","test", cnt).enqueue(object : Callback<List<ABC_Test_Rc>> {
                                    override fun onResponse(call: Call<List<ABC_Test_Rc>>, response: Response<List<ABC_Test_Rc>>) {
                                        if (response.isSuccessful) {
                                            // Category data comes from C[0]: _A is stored with 0
                                            // and _B with 1, and D becomes the main screen's link.
                                            // category_item._LINK must be set here before the
                                            // lessons step below reads it.
                                            if (!ctg_flag) {
                                                if (response.body()!![0].C != null) {
                                                    val dbc = Category_DB(context)
                                                    dbc.ADD_ALL_RECORDS(response.body()!![0].C!![0]._A as ArrayList<ABC_CategoryItem>, 0)
                                                    val dbc2 = Category_DB(context)
                                                    dbc2.ADD_ALL_RECORDS(response.body()!![0].C!![0]._B as ArrayList<ABC_CategoryItem>, 1)
                                                    intent3.putExtra(Constants._LINK, response.body()!![0].D)
                                                    category_item._LINK=response.body()!![0].D
                                                }

                                            }
                                            // Lessons from B are stored under the category link
                                            // set just above. B[0]._LINK then becomes the lesson
                                            // link used when tests are stored.
                                            if (!lsn_flag) {
                                                if (response.body()!![0].B != null) {
                                                    val dbl = Lessons_DB(context)
                                                    dbl.ADD_CATEGORY_ALL(response.body()!![0].B!!,category_item._LINK)
                                                    lessons_item._LINK = response.body()!![0].B!![0]._LINK
                                                    // When the test's date id is 997, the screen title
                                                    // comes from the first test in A. Otherwise it comes
                                                    // from the first lesson in B.
                                                    if (test_item._TEST_DATE_ID != 997){
                                                        intent2!!.putExtra(Constants._NAME, response.body()!![0].B!![0]._NAME)
                                                    }
                                                    else{
                                                        intent2!!.putExtra(Constants._NAME, response.body()!![0].A!![0]._NAME)
                                                    }
                                                }

                                            }
                                            // Tests in A are stored under lessons_item._LINK. If
                                            // lessons were not fetched, that link keeps the value
                                            // from the local lookup.
                                            if (response.body()!![0].A != null) {
                                                val dbt = Test_DB(context)
                                                dbt.ADD_ALL(response.body()!![0].A!!,lessons_item._LINK,false)
                                            }

                                            // DATE_ID comes from the local lookup done earlier,
                                            // not from the response.
                                            intent2!!.putExtra(Constants.DATE_ID,test_item._TEST_DATE_ID)
                                            TaskStackBuilder.create(context)
                                                .addNextIntent(intent3)
                                                .addNextIntent(intent2!!)
                                                .startActivities()

                                        } else {
                                            openMain()
                                        }
                                    }

                                    override fun onFailure(call: Call<List<ABC_Test_Rc>>, t: Throwable) {
                                        openMain()
                                    }
                                })


                            } catch (e: Exception) {
                                openMain()
                            }

                        }


                    }
                    else -> {
                        // An unknown section opens the main screen with no extras.
                        intent2 = Intent(this, Dravora::class.java)
                        startActivity(intent2)
                    }
                }
            }

        }

    }

    /**
     * The shared fallback: it starts the main screen with no link_rc or link extras, so no item is
     * opened.
     */
    private fun openMain() {
        val intent2 = Intent(this, Dravora::class.java)


        startActivity(intent2)
    }
}
