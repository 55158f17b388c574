/*
 * Presents a rounded bottom sheet with a searchable bank list. putData stores the full list.
 * onViewCreated builds a BankAdapter over that list, and its tap callback shows a toast with the
 * bank name and code. Each edit in et_bank_search filters the full list into list_bank and pushes
 * the result to the adapter. putData must run before the view is created for the first rows to
 * appear, because the adapter takes dataBankModel at that moment.
 */
package com.pelbelor.bu.report.fragment.rekening

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelbelor.bu.report.R
import com.pelbelor.bu.report.custom.RoundedBottomSheetDialogFragment
import com.pelbelor.bu.report.model.BankModel

import java.util.Locale

class BottomSheetBank: RoundedBottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_bank, container, false)
    }

    private var mBehavior: BottomSheetBehavior<*>? = null
    private lateinit var bankAdapter: BankAdapter
    /**
     * Reused buffer for filter results. It is cleared and refilled on every keystroke, and this
     * same instance is handed to the adapter.
     */
    private var list_bank = ArrayList<BankModel>()
    /**
     * Unfiltered source list for both the initial rows and every search. It stays empty unless
     * putData is called.
     */
    private var dataBankModel: List<BankModel> = ArrayList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bankAdapter = BankAdapter(dataBankModel) {
            Toast.makeText(context, "${it?.bank} ${it?.kodeBank}", Toast.LENGTH_SHORT).show()
        }

        view.findViewById<RecyclerView>(R.id.recy_bank).adapter = bankAdapter
        view.findViewById<RecyclerView>(R.id.recy_bank).layoutManager = LinearLayoutManager(view.findViewById<RecyclerView>(R.id.recy_bank).context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recy_bank).hasFixedSize()
        view.findViewById<RecyclerView>(R.id.recy_bank).isNestedScrollingEnabled = false
        view.findViewById<RecyclerView>(R.id.recy_bank).addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        view.findViewById<EditText>(R.id.et_bank_search).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Null or empty text skips filtering and gives the adapter the full list again.
                if(s != null && s.isNotEmpty()){
                    list_bank.clear()
                    for(item in dataBankModel){
                        // Matches case-insensitively on a substring in the default locale, so
                        // typing "ANK" keeps an entry named "Alpha Bank". An entry whose bank is
                        // null throws here.
                        if(item.bank!!.lowercase(Locale.getDefault()).contains(s.toString().lowercase(Locale.getDefault()))){
                            list_bank.add(item)
                        }
                    }
                    bankAdapter.replaceItems(list_bank)
                } else {
                    bankAdapter.replaceItems(dataBankModel)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Only stores the reference and does not update an adapter that already exists. The visible
     * rows change only on the next search edit.
     */
    fun putData(data: List<BankModel>){
        dataBankModel = data
    }

}
