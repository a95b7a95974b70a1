/*
 * Handles taps on the answer choices of the question at index p in ABC_TEST._LIST and chooses one
 * of five tap behaviours from ABC_TEST.Test_Stil. Each tap updates that question's tap count, its
 * chosen slots and its right/wrong flags, then asks Answer_Adapter to redraw a slot with a
 * tick/shadow drawable pair. yak turns a view code into that pair, and every mark goes through it.
 * kontrolet redraws a question's marks from the stored state, and Empty sets a TextView from the
 * same state. All of this state lives in the shared ABC_TEST list, so the order in which counts
 * and slots are written decides what kontrolet draws later.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Model.General
import com.dravora.dravora.R

class Test_Click(val context: Context) {

    /**
     * tick and golge hold the last pair picked by yak. They start as R.drawable.d, and codes 0 to
     * 3 overwrite both before each answerAdapter.yak call.
     */
    private var tick: Int = 0

    private var golge: Int = 0

    init {
        tick = R.drawable.d
        golge = R.drawable.d
    }

    /**
     * Only Test_Stil values 1 to 5 do anything; any other value ignores the tap.
     */
    fun MyonClick(yer: Int, p: Int, answer_adapter: Answer_Adapter) {

        when (ABC_TEST.Test_Stil) {
            1 -> click1(yer, p, answer_adapter)
            2 -> click2(yer, p, answer_adapter)
            3 -> click3(yer, p, answer_adapter)
            4 -> click4(yer, p, answer_adapter)
            5 -> click5(yer, p, answer_adapter)
        }

    }

    /**
     * Style 1 allows one attempt. A right tap ticks the tapped slot. A wrong tap marks it with an
     * error and then ticks the correct slot dsik. Every later tap only shows the Displayed
     * message.
     */
    private fun click1(yer: Int, p: Int, answerAdapter: Answer_Adapter) {

        if (ABC_TEST._LIST[p].tiklanma == 0) {// ilk tiklama icin
            if (ABC_TEST._LIST[p].dsik == yer) {

                dogrucevap(yer, p, answerAdapter)

            } else {

                yanliscavap(yer, p, answerAdapter)

                yak(ABC_TEST._LIST[p].dsik, answerAdapter, 0)//ilk 0 doguyu gorsun diye
            }

            // Calling it twice moves tiklanma from 0 to 1 to 2, so kontrolet's check for more than
            // 1 later redraws the result.
            artibir(p)
            artibir(p)

            setTiklanann(yer, p)

        } else {

            gosterildi()
        }

    }

    /**
     * Style 2 allows two attempts. A right first tap calls artibir twice, so the count reaches 2
     * and the question is done. A wrong first tap shows the Last message and leaves the count at
     * 1. The second tap is stored in tiklanann2, judged, and on a miss the correct slot is also
     * ticked, ending at 2.
     */
    private fun click2(yer: Int, p: Int, answerAdapter: Answer_Adapter) {

        if (ABC_TEST._LIST[p].tiklanma == 0) {// ilk tiklama icin
            if (ABC_TEST._LIST[p].dsik == yer) {
                dogrucevap(yer, p, answerAdapter)
                artibir(p)

            } else {
                yanliscavap(yer, p, answerAdapter)

                val son = context.getString(R.string.Last)
                General.t(son, context)
            }

            artibir(p)
            setTiklanann(yer, p)

        } else if (ABC_TEST._LIST[p].tiklanma == 1) {//ikinci tiklama icin

            setTiklanann2(yer, p)

            if (ABC_TEST._LIST[p].dsik == yer) {
                dogrucevap(yer, p, answerAdapter)
            } else {
                yanliscavap(yer, p, answerAdapter)

                yak(ABC_TEST._LIST[p].dsik, answerAdapter, 0)
            }

            artibir(p)

        } else {

            gosterildi()
        }

    }

    /**
     * Style 3: the first tap only greys the slot, stores it in tiklanann and sets the count to 1.
     * The second tap on any slot is stored in tiklanann2 and judged, and the count becomes 2.
     */
    private fun click3(yer: Int, p: Int, answerAdapter: Answer_Adapter) {

        if (ABC_TEST._LIST[p].tiklanma == 0) {
            artibir(p)
            griyap(yer, p, answerAdapter)

        } else if (ABC_TEST._LIST[p].tiklanma == 1) {

            artibir(p)

            setTiklanann2(yer, p)

            if (ABC_TEST._LIST[p].dsik == yer) {
                dogrucevap(yer, p, answerAdapter)

            } else {
                yanliscavap(yer, p, answerAdapter)
                yak(ABC_TEST._LIST[p].dsik, answerAdapter, 0)
            }

        } else {

            gosterildi()
        }

    }

    /**
     * Style 4: the first tap greys a slot. A second tap on the same slot confirms and judges it. A
     * tap on a different slot clears the old grey and greys the new slot instead.
     */
    private fun click4(yer: Int, p: Int, answerAdapter: Answer_Adapter) {

        if (ABC_TEST._LIST[p].tiklanma == 0) {

            artibir(p)
            griyap(yer, p, answerAdapter)

        } else if (ABC_TEST._LIST[p].tiklanma == 1) {

            artibir(p)

            if (ABC_TEST._LIST[p].tiklanann == yer) {
                if (ABC_TEST._LIST[p].dsik == yer) {
                    dogrucevap(yer, p, answerAdapter)


                } else {
                    yanliscavap(yer, p, answerAdapter)
                    yak(ABC_TEST._LIST[p].dsik, answerAdapter, 0)
                }

            } else {

                griyiyitemizle(p, answerAdapter)

                griyap(yer, p, answerAdapter)

                // artibir above raised the count from 1 to 2, so subtracting one puts it back to 1
                // and the next tap is again a confirmation.
                val tikla = ABC_TEST._LIST[p].tiklanma - 1
                setTiklanma(tikla, p)
            }

        } else {

            gosterildi()

        }

    }

    /**
     * Style 5 only moves a grey selection. The count is pinned at 1, and only a count of exactly
     * 100 blocks the tap.
     */
    private fun click5(yer: Int, p: Int, answerAdapter: Answer_Adapter) {

        if (ABC_TEST._LIST[p].tiklanma == 100) {
            gosterildi()
        } else {

            if (ABC_TEST._LIST[p].tiklanma > 0) {
                griyiyitemizle(p, answerAdapter)
            }
            setTiklanma(1, p)
            griyap(yer, p, answerAdapter)

        }

    }

    /**
     * Right answer: plays the true sound, sets dogru to 1, clears yanlis and ticks the tapped
     * slot.
     */
    private fun dogrucevap(yer: Int, p: Int, answerAdapter: Answer_Adapter) {

        General.Audio(true)// sesini ac

        setDogru(p)
        yak(yer, answerAdapter, 0)

    }

    private fun setDogru(p: Int) {

        ABC_TEST._LIST[p].yanlis = 0
        ABC_TEST._LIST[p].dogru = 1
    }

    /**
     * Codes 2 and 3 pick a different shadow in night mode. Any other code sends the previous pair
     * again unchanged.
     */
    private fun yak(yer: Int, answerAdapter: Answer_Adapter, view: Int) {


        //0 Tick
        // 1 X
        // 2 Gri
        // 3 Temizle

        when (view) {
            0 -> {
                tick = R.drawable.tick
                golge = R.drawable.golge
            }
            1 -> {
                tick = R.drawable.error
                golge = R.drawable.golgee
            }
            2 -> {
                tick = R.drawable.d
                golge = if (ABC_TEST.Gece_Modu) {
                    R.drawable.golgece
                } else {
                    R.drawable.gol
                }
            }
            3 -> {
                tick = R.drawable.d
                golge = if (ABC_TEST.Gece_Modu) {
                    R.drawable.golggece
                } else {
                    R.drawable.golg
                }
            }
        }


        answerAdapter.yak(yer, tick, golge)


    }

    /**
     * In style 5 no error mark is drawn, so the slot keeps its grey selection.
     */
    private fun yanliscavap(yer: Int, p: Int, answerAdapter: Answer_Adapter) {

        General.Audio(false)// sesini ac
        setYanlis(p)

        if (ABC_TEST.Test_Stil != 5) {
            yak(yer, answerAdapter, 1)
        }

    }

    private fun setYanlis(p: Int) {
        ABC_TEST._LIST[p].yanlis = 1
    }

    /**
     * Both branches store tiklanma plus one, for example 0 becomes 1 and 1 becomes 2.
     */
    private fun artibir(p: Int) {

        if (ABC_TEST._LIST[p].tiklanma == 0) {
            setTiklanma(1, p)
        } else {
            val tikla = ABC_TEST._LIST[p].tiklanma + 1
            setTiklanma(tikla, p)

        }

    }

    private fun setTiklanma(tiklanma: Int, p: Int) {
        ABC_TEST._LIST[p].tiklanma = tiklanma
    }

    private fun setTiklanann(yer: Int, p: Int) {
        ABC_TEST._LIST[p].tiklanann = yer
    }


    private fun gosterildi() {
        val gos = context.getString(R.string.Displayed)
        General.t(gos, context)
    }

    private fun setTiklanann2(yer: Int, p: Int) {
        ABC_TEST._LIST[p].tiklanann2 = yer

    }

    private fun griyap(yer: Int, p: Int, answerAdapter: Answer_Adapter) {
        setTiklanann(yer, p)
        yak(yer, answerAdapter, 2)

    }

    private fun griyiyitemizle(p: Int, answerAdapter: Answer_Adapter) {
        yak(ABC_TEST._LIST[p].tiklanann, answerAdapter, 3)
    }


    /**
     * If daha_Once is set and matches the active ABC_TEST.dogru or yanlis filter, kontrolet shows
     * that earlier answer with a tick (count 5) or an error (count 6) and skips the normal redraw.
     * In the second condition, && binds tighter than ||, so a count of 6 enters that branch on its
     * own.
     */
    fun kontrolet(p: Int, answerAdapter: Answer_Adapter) {

        var sor = true

        if (ABC_TEST._LIST[p].daha_Once != 0) {

            if (ABC_TEST.dogru && ABC_TEST._LIST[p].daha_Once == ABC_TEST._LIST[p].dsik
                && (ABC_TEST._LIST[p].tiklanma == 0 || ABC_TEST._LIST[p].tiklanma == 5)
            ) {

                sor = false

                yak(ABC_TEST._LIST[p].daha_Once, answerAdapter, 0)
                // Writing 5 here lets later calls pass the count test again, so the earlier answer
                // is redrawn each time.
                ABC_TEST._LIST[p].tiklanma = 5


            } else if (ABC_TEST.yanlis && ABC_TEST._LIST[p].daha_Once != ABC_TEST._LIST[p].dsik
                && ABC_TEST._LIST[p].tiklanma == 0 || ABC_TEST._LIST[p].tiklanma == 6
            ) {
                sor = false

                yak(ABC_TEST._LIST[p].daha_Once, answerAdapter, 1)
                ABC_TEST._LIST[p].tiklanma = 6


            }

        }

        // Redraw order matters because later marks overwrite earlier ones. The order is grey, then
        // an error on tiklanann, then grey again for style 3 (or style 4 when cevapgor is 1), then
        // an error on tiklanann2, and the tick on dsik last so it wins. Example: in style 2 a
        // wrong pick on 1 followed by a right pick on 3 draws slot 1 as an error and slot 3 as an
        // error that the tick then covers.
        if (sor) {

            griyiyak(p, answerAdapter)

            if (ABC_TEST._LIST[p].tiklanma > 1) {
                yanlisiyak(p, answerAdapter)

                if (ABC_TEST.Test_Stil == 3) {
                    yak(ABC_TEST._LIST[p].tiklanann, answerAdapter, 2)
                } else if (ABC_TEST.Test_Stil == 4) {
                    if (ABC_TEST._LIST[p].cevapgor == 1) {
                        yak(ABC_TEST._LIST[p].tiklanann, answerAdapter, 2)

                    }
                }
                yanlisiyak2(p, answerAdapter)

                yak(ABC_TEST._LIST[p].dsik, answerAdapter, 0)


            }

        }

    }

    private fun griyiyak(p: Int, answerAdapter: Answer_Adapter) {
        yak(ABC_TEST._LIST[p].tiklanann, answerAdapter, 2)
    }


    private fun yanlisiyak(p: Int, answerAdapter: Answer_Adapter) {
        yak(ABC_TEST._LIST[p].tiklanann, answerAdapter, 1)
    }

    private fun yanlisiyak2(p: Int, answerAdapter: Answer_Adapter) {
        yak(ABC_TEST._LIST[p].tiklanann2, answerAdapter, 1)
    }

    /**
     * Empty sets the text "DAHA ÖNCE" at size 40 when the earlier answer matches the active
     * filter. It makes the view visible when cevapgor is above 0 and never hides it.
     */
    fun Empty(p: Int, empty: TextView) {

        if (ABC_TEST._LIST[p].daha_Once != 0) {


            if (ABC_TEST.dogru && ABC_TEST._LIST[p].daha_Once == ABC_TEST._LIST[p].dsik) {

                empty.text = "DAHA ÖNCE"
                empty.textSize = 40f

            } else if (ABC_TEST.yanlis && ABC_TEST._LIST[p].daha_Once != ABC_TEST._LIST[p].dsik) {
                empty.text = "DAHA ÖNCE"
                empty.textSize = 40f

            }

        }


        if (ABC_TEST._LIST[p].cevapgor > 0) {

            empty.visibility = View.VISIBLE
        }
    }
}
