/*
 * Declares a Retrofit service in which every method builds a form-encoded POST to the same
 * relative path aol, so the method and path are identical for all calls and only the form fields
 * differ, each starting with yer. A method returns an unexecuted Call that the caller must run
 * with execute or enqueue. Its type argument is what the response body is converted into: a single
 * object for some methods and a list for others.
 */
package com.dravora.dravora.Interface

import com.dravora.dravora.Model.ABC_Amazing_OK
import com.dravora.dravora.Model.ABC_CategoryItem_All
import com.dravora.dravora.Model.ABC_Comment_Models
import com.dravora.dravora.Model.ABC_FastItem
import com.dravora.dravora.Model.ABC_LESSONS_NEW
import com.dravora.dravora.Model.ABC_LESSONS_RC
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.Model.ABC_NEWS_TEST
import com.dravora.dravora.Model.ABC_NewsIc
import com.dravora.dravora.Model.ABC_News_Model
import com.dravora.dravora.Model.ABC_Notification
import com.dravora.dravora.Model.ABC_TestDateItem
import com.dravora.dravora.Model.ABC_TestItem
import com.dravora.dravora.Model.ABC_Test_Rc

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ABC_ApiInterface_Listener {


    /**
     * The Kotlin parameter names differ from the wire keys: _ONE is sent as one, _TWO as two and
     * _THREE as three, so only the Field strings decide what the request contains.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getERR(@Field("yer") yer : String, @Field("one") _ONE : String, @Field("two") _TWO : String, @Field("three") _THREE : String) : Call<List<ABC_Amazing_OK>>


    /**
     * Sends yer and yerx as two distinct keys, and the body must be a single ABC_TestItem object,
     * not an array.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getQR(@Field("yer") yer : String, @Field("yerx") _yer : String, @Field("link") link : String) : Call<ABC_TestItem>

    /**
     * Apart from getSelectedTestDateItem, this is the only method that sends yer alone.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getSelectedCategory(@Field("yer") yer : String) : Call<List<ABC_CategoryItem_All>>

    @FormUrlEncoded
    @POST("aol")
    fun getSelectedLessons(@Field("yer") yer : String, @Field("link") link : String) : Call<ABC_LESSONS_NEW>

    @FormUrlEncoded
    @POST("aol")
    fun getSelectedQuestionItem(@Field("yer") yer : String, @Field("link") link : String) : Call<ABC_NEWS_TEST>

    @FormUrlEncoded
    @POST("aol")
    fun getSelectedLessonsItem(@Field("yer") yer : String, @Field("link") link : String) : Call<List<ABC_LessonsItem>>

    @FormUrlEncoded
    @POST("aol")
    fun getSelectedFast(@Field("yer") yer : String, @Field("link") link : String) : Call<List<ABC_FastItem>>

    /**
     * The Boolean is written as text, so true goes out as unite=true.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getSelectedTestItem(@Field("yer") yer : String, @Field("link") link : String, @Field("unite") unite : Boolean) : Call<List<ABC_TestItem>>

    /**
     * The Int _YER travels under the key oy, so 3 becomes oy=3, which is separate from the string
     * field yer.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getSelectedAMAZING(@Field("yer") yer : String, @Field("link") link : String, @Field("oy") _YER : Int) : Call<List<ABC_Amazing_OK>>

    @FormUrlEncoded
    @POST("aol")
    fun getSelectedCOMMENT(@Field("yer") yer : String, @Field("link") link : String, @Field("devam") _DEVAM : Int) : Call<List<ABC_Comment_Models>>

    /**
     * Here link carries an Int rather than a String, and the reply uses the same comment list type
     * that getSelectedCOMMENT returns.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getSelectedCOMMENTADD(@Field("yer") yer : String, @Field("link") _ID : Int, @Field("name") _NAME : String, @Field("text") _Text : String,  @Field("bro") _BRO : String) : Call<List<ABC_Comment_Models>>


    @FormUrlEncoded
    @POST("aol")
    fun getSelectedNews(@Field("yer") yer : String, @Field("link") _ID : Int) : Call<List<ABC_News_Model>>

    @FormUrlEncoded
    @POST("aol")
    fun getSelectedNewsIC(@Field("yer") yer : String, @Field("link") link : String) : Call<List<ABC_NewsIc>>

    @FormUrlEncoded
    @POST("aol")
    fun getSelectedTestDateItem(@Field("yer") yer : String) : Call<List<ABC_TestDateItem>>

    @FormUrlEncoded
    @POST("aol")
    fun getNotification2(@Field("yer") yer : String, @Field("link") link : String) : Call<List<ABC_Notification>>


    /**
     * Sends link as an Int and a key literally named _active, for example _active=1.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getNotificationaction(@Field("yer") yer : String, @Field("link") _ID : Int, @Field("_active") _active : Int) : Call<List<ABC_Notification>>

    @FormUrlEncoded
    @POST("aol")
    fun getTestFinish(@Field("yer") yer : String, @Field("link") _link : String) : Call<ABC_Amazing_OK>


    /**
     * getLessonsRc, getTestRc and getNewsRc send the same three fields and differ only in the
     * model the body is converted into.
     */
    @FormUrlEncoded
    @POST("aol")
    fun getLessonsRc(@Field("yer") yer : String, @Field("yerx") _yer : String, @Field("link") link : String) : Call<List<ABC_LESSONS_RC>>

    @FormUrlEncoded
    @POST("aol")
    fun getTestRc(@Field("yer") yer : String, @Field("yerx") _yer : String, @Field("link") link : String) : Call<List<ABC_Test_Rc>>


    @FormUrlEncoded
    @POST("aol")
    fun getNewsRc(@Field("yer") yer : String, @Field("yerx") _yer : String, @Field("link") link : String) : Call<List<ABC_News_Model>>
}
