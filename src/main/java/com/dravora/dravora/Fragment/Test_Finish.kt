/*
 * Shows the result screen after a test: when its view is created it walks the shared
 * ABC_TEST._LIST once to count correct, wrong and repeat answers, then fills the layout with the
 * elapsed time, the counts and a score. operation() must run before set(), because set() reads
 * only the counters that operation() fills. Each scored item is written to ABC_TEST.A_DB and
 * appended to ABC_TEST.den, and set() ends by storing the A_DB count through Test_DB. The host
 * context must implement ABC_TestFinish_Listiner, and the two buttons forward their clicks to it.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.Test_DB
import com.dravora.dravora.Interface.ABC_TestFinish_Listiner
import com.dravora.dravora.R
import kotlinx.android.synthetic.main.abc_test_finish.view.*
import java.util.Date

class Test_Finish : Fragment(){

    /**
     * Set to the list size, so it counts unanswered items as well as scored ones.
     */
    private var questionCount = 0
    private var correctCount = 0
    private var repeatCorrectCount = 0
    private var wrongCount = 0
    private var repeatWrongCount = 0

    private lateinit var views: View
    private lateinit var r: ABC_TestFinish_Listiner

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        views = inflater.inflate(R.layout.abc_test_finish, container, false)
        // The order matters: set() would show zeros if it ran before operation().
        operation()
        set()
        // The cast throws ClassCastException if the host context does not implement the listener.
        r  = context as ABC_TestFinish_Listiner
        views.testtencik.setOnClickListener {
            r.onItemClick_Finish()
        }
        views.kontrolet.setOnClickListener { r.onCheck()  }
        return views
    }

    /**
     * Kind 1 marks a correct answer and 0 a wrong one. With _SIZE 12 and answer 3, the text
     * "12":3, is appended to den, comma included.
     */
    private fun Record(answer: Int, _SIZE:Int, _KIND: Int)
    {
        ABC_TEST.A_DB.Add_Record(_SIZE,answer, _KIND)
        ABC_TEST.den += "\""+ _SIZE.toString()+"\":"+answer+","
    }
    fun operation()
    {
        var a = 0
        questionCount = ABC_TEST._LIST.size

        if (ABC_TEST._LIST.size > 0)
        {
            // The size check above is needed because the do-while runs its body once before
            // testing, and index 0 would throw on an empty list.
            do{
                val item = ABC_TEST._LIST[a]

                //İşaretlenmeyen sorular göz ardı ediliyor ***
                if (item.tiklanann == 0)
                    // In every test style, an item with tiklanann 0 is only flagged and never
                    // scored.
                    item.cevapgor = 1
                else if (ABC_TEST.Test_Stil == 5)
                {
                    // Style 5 judges the answer here by comparing tiklanann with dsik and sets the
                    // item's flags itself, while the other styles read dogru and yanlis flags that
                    // are already set.
                    if (item.tiklanann == item.dsik)
                    {
                        correctCount ++
                        item.dogru = 1
                        Record(item.tiklanann, item._SIZE,1)
                    }
                    else if (item.tiklanann != 0)
                    {
                        wrongCount ++
                        item.yanlis = 1
                        Record(item.tiklanann, item._SIZE,0)
                    }

                }
                else if (ABC_TEST.Test_Stil == 3 || ABC_TEST.Test_Stil == 4)
                {
                    // **** cevapları görsünlere sadece işaretlenenler gidecek***
                    if (item.tiklanma == 1)
                        // In styles 3 and 4, an item whose tiklanma is 1 is flagged and not
                        // scored.
                        item.cevapgor = 1
                    else if (item.yanlis == 1) {
                        wrongCount ++
                        Record(item.tiklanann, item._SIZE,0)
                    }
                    else if (item.dogru == 1)
                    {
                        correctCount ++
                        Record(item.tiklanann, item._SIZE,1)
                    }

                }
                else
                {
                    if (item.yanlis == 1) {
                        wrongCount ++
                        Record(item.tiklanann, item._SIZE,0)
                    }
                    else if (item.dogru == 1)
                    {
                        correctCount ++
                        Record(item.tiklanann, item._SIZE,1)
                    }

                }

                /**Önce ile ilgili yapılacak işle burada*/
                if (item.daha_Once != 0)
                {
                    // Repeat counts need the matching ABC_TEST flag, and tiklanma must be 0, 5 or
                    // 6 as it stood before the overwrite below.
                    if (ABC_TEST.dogru && item.daha_Once == item.dsik)
                    {
                        if (item.tiklanma == 0 || item.tiklanma == 5)
                            repeatCorrectCount ++
                    }
                    if ( ABC_TEST.yanlis && item.daha_Once != item.dsik)
                    {
                        if (item.tiklanma == 0 || item.tiklanma == 6)
                            repeatWrongCount ++
                    }
                }



                // This runs after every check, so a second pass over the same list would find 100
                // everywhere and add no repeat counts.
                item.tiklanma = 100
                a++

            } while (a<ABC_TEST._LIST.size)
        }

    }

    private fun set() {

        // Milliseconds since ABC_TEST.simdi. For 125000 ms, minutes is 2 and seconds is 5. Under
        // one second, both are 0 and the text stays empty.
        val size = Date().time - ABC_TEST.simdi
        val seconds = size / 1000 % 60
        val minutes = size / 1000 / 60
        var gecen_zaman = ""

        if (minutes > 0 )
            gecen_zaman = minutes.toString() + " " + getString(R.string.minute) + " "

        if (seconds > 0)
            gecen_zaman += seconds.toString() + " " + getString(R.string.second)

        views.zaman.text = gecen_zaman
        val toplam_soru = questionCount
        val dogru = correctCount
        val yanlis = wrongCount
        val dogru_da_dogru = repeatCorrectCount
        val yanlis_da_dogru = repeatWrongCount
        // Repeat counts are taken away too. With 20 questions, 10 correct, 5 wrong and 2
        // repeat-correct, bos is 3.
        val bos =  toplam_soru - (dogru+yanlis+dogru_da_dogru+yanlis_da_dogru)
        val basarilitiz: Int
        val basarilitiz2: Int
        // Integer arithmetic. With 20 questions, 100/20 = 5, so 12 correct gives 60. No questions
        // give 0.
        basarilitiz =  if (toplam_soru > 0) (100/toplam_soru) * dogru else 0
        // The view is only made visible here and never hidden, so otherwise the layout default
        // applies.
        if (dogru_da_dogru > 0 || yanlis_da_dogru > 0)
            views.dahaonce_text.visibility = View.VISIBLE
        if (dogru_da_dogru > 0)
            // dogru_da_dogru above zero means the list had items, so toplam_soru is not zero here.
            basarilitiz2 = (100/toplam_soru) * dogru_da_dogru
        else
            basarilitiz2 = 0
        // With 20 questions, 9 correct gives 45 and passes, while 8 gives 40 and fails.
        if (basarilitiz+basarilitiz2 > 44)
        {
            views.basarilitext.text = getString(R.string.Test_OK)
            views.basarilitext.setTextColor(resources.getColor(R.color.green))
            views.basarilitext2.setTextColor(resources.getColor(R.color.green))
        }
        else {
            views.basarilitext.text = getString(R.string.Test_ir_OK)
            views.basarilitext.setTextColor(resources.getColor(R.color.red))
            views.basarilitext2.setTextColor(resources.getColor(R.color.red))
        }

        if (basarilitiz2 > 0)
            views.basarilitext2.text = basarilitiz.toString() + " + " + basarilitiz2.toString()
        else
            views.basarilitext2.text = basarilitiz.toString()


        if (dogru_da_dogru > 0)
            views.dogrutext.text = dogru.toString() + " + " + dogru_da_dogru.toString()
         else
            views.dogrutext.text = dogru.toString()

        if (yanlis_da_dogru > 0 )
            views.yanlistext.text = yanlis.toString() + " + " + yanlis_da_dogru.toString()
        else
            views.yanlistext.text = yanlis.toString()

        views.bostext.text = bos.toString()


        // context!! throws if the fragment is no longer attached.
        Test_DB(context!!).UPDATE_D_SAYISI(ABC_TEST.A_DB.Count())

    }
}
