/*
 * Shows a vertical list of books taken from lesson items and lets the user download, open, cancel
 * or clean up each one. The constructor fills `list`; `onCreateView` creates `db` and the adapter,
 * whose click callbacks index into that same `list`. Each action first reads the book's status
 * from `db.ASK_DURUM`, and downloads run through the shared `dmg` field. Books whose file already
 * exists are opened in `ABC_Book`.
 */
package com.dravora.dravora.Fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.dravora.dravora.ABC_Book
import com.dravora.dravora.ABC_izin
import com.dravora.dravora.Adapter.Book_Adapter
import com.dravora.dravora.Database.Book_DB
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.Download_Manager
import com.dravora.dravora.Interface.ABC_Book_Listiner
import com.dravora.dravora.Model.ABC_BOOK
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.Model.General
import com.dravora.dravora.R
import com.dravora.dravora.Dravora

import java.io.File

import kotlinx.android.synthetic.main.testsirala.view.*

class Category_Book() : Fragment() {
    // Holds only books whose `_ERROR` flag is false, so adapter positions index this filtered list
    // and not the original lesson list.
    private var list = ArrayList<ABC_BOOK>()
    private lateinit var db: Book_DB
    private lateinit var context2: Activity
    // Set for each tap-started download; a long press reuses whatever instance is already here,
    // even one made for another row.
    private var dmg: Download_Manager? = null

    // Keeps the book of each lesson item unless it is flagged `_ERROR`; the `!!` throws if any
    // item has a null `_BOOK`.
    constructor(list: List<ABC_LessonsItem>, context: Activity) : this() {
        this.context2 = context
        for (abc in list) {
            if (!abc._BOOK!!._ERROR)
                this.list.add(abc._BOOK!!)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var view = inflater.inflate(R.layout.testsirala, container, false)
        // `db` is created here, and both listener callbacks read it, so they only work once the
        // view has been built.
        db = Book_DB(context!!)
        val mLayoutManager = LinearLayoutManager(getContext())
        view.recyclerView.layoutManager = mLayoutManager


        val mAdapter = Book_Adapter(context!!, list)
        view.recyclerView.adapter = mAdapter
        mAdapter.setListener(object : ABC_Book_Listiner {
            // For status 2 it opens the cancel prompt, creating a `Download_Manager` for this row
            // if none exists yet. For status 1 it opens the details dialog. Any other status does
            // nothing.
            override fun onLongClick(index: Int, progses: ProgressBar, relative: RelativeLayout) {
                // Status 2: download in progress, status 1: book already downloaded
                val g = db.ASK_DURUM(list[index]._ID)
                if (g == 2) {
                    if (dmg == null) {
                        dmg = Download_Manager(context, db, list[index], progses, relative)
                    }

                    dmg!!.iptal_sor(list[index]._ID, list[index]._NAME)
                } else {
                    val g = db.ASK_DURUM(list[index]._ID)
                    if (g == 1) {
                        detaylar(list[index]._ID, list[index]._NAME)
                    }
                }
            }

            override fun onItemClick(index: Int, progses: ProgressBar, relative: RelativeLayout) {
                getbir(index, progses, relative)
            }
        })

        return view
    }

    // Builds the dialog for an already downloaded book. "Delete" removes the PDF and sets the
    // success value to 0 in `db`, and "clear page" resets the saved page to 0. For id 7 the
    // deleted file is `Constants.PATH + "7.pdf"`.
    private fun detaylar(id: Int, name: String) {

        val dialog = AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
        dialog.setTitle(name + " Kitabı")
        dialog.setPositiveButton("Telefondan sil", { dialogInterface, i ->

            File(Constants.PATH + id + ".pdf").delete()
            General.t("Telefondan silindi.", context!!)
            db.UPDATE_SUCCES(id, 0)

        })
        dialog.setNeutralButton("Kaldığım sayfayı temizle", { dialogInterface, i ->
            db.UPDATE_PAGE_NUMER(id, 0)
            General.t("Temizlendi.", context!!)
        })
        dialog.setNegativeButton(R.string.dialog_button_cancel, { dialogInterface, i ->
        })

        val alertDialog = dialog.create()
        alertDialog.show()
    }

    // For status 2 it only shows a hint. Otherwise a missing PDF starts a new download if there is
    // internet and write permission, or calls `General.gerekli` when there is no internet. An
    // existing PDF opens `ABC_Book` with the book id as an extra.
    private fun getbir(index: Int, progses: ProgressBar, relative: RelativeLayout) {

        val g = db.ASK_DURUM(list[index]._ID)
        if (g == 2) {
            General.t("İptal etmek için bildirimleri tıklayınız.", context2)
        } else {
            val name = Constants.PATH + list[index]._ID + ".pdf"
            val file = File(name)
            if (!file.exists()) {
                if (Dravora.internet) {

                    if (ABC_izin(context2).Yazma_izni()) {

                        dmg = Download_Manager(context, db, list[index], progses, relative)
                        dmg!!.indirme_seysi(context2)
                    }
                } else {
                    General.gerekli(context2)
                }
            } else {
                if (ABC_izin(context2).Yazma_izni()) {

                    val i = Intent(context, ABC_Book::class.java)
                    i.putExtra(Constants._ID, list[index]._ID)
                    context!!.startActivity(i)
                }
            }
        }
    }
}
