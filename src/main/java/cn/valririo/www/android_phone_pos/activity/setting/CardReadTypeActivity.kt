/*
 * Edits the card-reading settings held in SettingsStore: read type, sector, block, data type,
 * password, and the card number start and end. initViews loads the stored values into the screen
 * and wires each selector row to ActivityNavigator.openSingleItemSelector, passing a title, the
 * choices and the current index. onActivityResult tells the four pickers apart only by the
 * returned title, then updates the field and its view; sector, block and data type are written
 * back at once. Password and card numbers are written only when the screen is left through the
 * title button or the back key.
 */
package cn.valririo.www.android_phone_pos.activity.setting

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.SettingsStore
import app.common.util.ActivityNavigator
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import me.grantland.widget.AutofitTextView

class CardReadTypeActivity : BaseActivity() {
    /**
     * Choice labels loaded from string resources. Read type and data type display the entry at
     * their index, while the sector and block lists are only passed to the selector.
     */
    private lateinit var cardReadTypes: Array<String>
    private lateinit var cardSectors: Array<String>
    private lateinit var cardBlocks: Array<String>
    private lateinit var cardDataTypes: Array<String>
    /**
     * Sector and block hold the stored number, which also serves as the selector position.
     * Choosing entry 3 stores and shows 3, whatever that array entry's text is.
     */
    private var sectorValue = 0
    private var blockValue = 0
    private var dataTypeIndex = 0
    /**
     * Only 0 or 1 in this code. It is set from isCardReadTypeNone on load and from the picker
     * result afterwards.
     */
    private var readTypeIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_read_type)
        initViews()
    }

    private fun initViews() {
        (findViewById(R.id.title_tv) as AutofitTextView).setText(R.string.card_read_type)
        // The arrays must be loaded before the stored indexes are used against them below. An
        // index outside an array's range throws when the text is set.
        cardReadTypes = resources.getStringArray(R.array.card_read_type)
        cardSectors = resources.getStringArray(R.array.card_sector)
        cardBlocks = resources.getStringArray(R.array.card_block)
        cardDataTypes = resources.getStringArray(R.array.card_data_type)
        sectorValue = SettingsStore.getCardSector()
        blockValue = SettingsStore.getCardBlock()
        dataTypeIndex = SettingsStore.getCardDataType()
        // The stored flag decides which rows show. When it is set, the password, line, sector,
        // block and card number rows are hidden; otherwise they are all shown. The data type row
        // stays visible in both cases.
        val readTypeNone = SettingsStore.isCardReadTypeNone()
        if (readTypeNone) {
            readTypeIndex = 0
            (findViewById(R.id.password_ll) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.line) as View).visibility = View.GONE
            (findViewById(R.id.card_sector_ll) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.card_block_ll) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.card_number_start_ll) as LinearLayout).visibility = View.GONE
            (findViewById(R.id.card_number_end_ll) as LinearLayout).visibility = View.GONE
        } else if (!readTypeNone) {
            readTypeIndex = 1
            (findViewById(R.id.password_ll) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.line) as View).visibility = View.VISIBLE
            (findViewById(R.id.card_sector_ll) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.card_block_ll) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.card_number_start_ll) as LinearLayout).visibility = View.VISIBLE
            (findViewById(R.id.card_number_end_ll) as LinearLayout).visibility = View.VISIBLE
        }
        (findViewById(R.id.card_read_type_tv) as TextView).text = cardReadTypes[readTypeIndex]
        (findViewById(R.id.card_sector_tv) as TextView).text = sectorValue.toString()
        (findViewById(R.id.card_block_tv) as TextView).text = blockValue.toString()
        (findViewById(R.id.card_data_type_tv) as TextView).text = cardDataTypes[dataTypeIndex]
        (findViewById(R.id.password_et) as EditText).setText(SettingsStore.getCardPassword())
        (findViewById(R.id.password_et) as EditText).setSelection((findViewById(R.id.password_et) as EditText).text.length)
        (findViewById(R.id.card_number_start_et) as EditText).setText(SettingsStore.getCardNumberStart().toString())
        (findViewById(R.id.card_number_end_et) as EditText).setText(SettingsStore.getCardNumberEnd().toString())
        (findViewById(R.id.card_read_type_ll) as LinearLayout).setOnClickListener {
            // Each row passes its current index as the preselected position. The choice comes back
            // through onActivityResult under the same title string.
            ActivityNavigator.openSingleItemSelector(this, getString(R.string.card_read_type), cardReadTypes, readTypeIndex)
        }
        (findViewById(R.id.card_sector_ll) as LinearLayout).setOnClickListener {
            ActivityNavigator.openSingleItemSelector(this, getString(R.string.card_sector), cardSectors, sectorValue)
        }
        (findViewById(R.id.card_block_ll) as LinearLayout).setOnClickListener {
            ActivityNavigator.openSingleItemSelector(this, getString(R.string.card_block), cardBlocks, blockValue)
        }
        (findViewById(R.id.card_data_type_ll) as LinearLayout).setOnClickListener {
            ActivityNavigator.openSingleItemSelector(this, getString(R.string.card_data_type), cardDataTypes, dataTypeIndex)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 75 and RESULT_OK are handled, so a cancelled pick changes
        // nothing. In that case data is expected to be non-null.
        if (requestCode == 75 && resultCode == RESULT_OK) {
            val title = data!!.getStringExtra("title")
            // The chosen position comes back under defaultPosition and defaults to 0 when missing,
            // so a missing extra acts like picking the first entry.
            val defaultPosition = data.getIntExtra("defaultPosition", 0)
            // The title string is the only thing that tells which picker answered. These
            // comparisons must therefore match the strings passed when opening each picker.
            if (title == getString(R.string.card_read_type)) {
                readTypeIndex = defaultPosition
                (findViewById(R.id.card_read_type_tv) as TextView).text = cardReadTypes[readTypeIndex]
                // Positions other than 0 and 1 change only the label. Row visibility and the
                // password flag stay as they were.
                when (defaultPosition) {
                    0 -> {
                        (findViewById(R.id.password_ll) as LinearLayout).visibility = View.GONE
                        (findViewById(R.id.line) as View).visibility = View.GONE
                        (findViewById(R.id.card_sector_ll) as LinearLayout).visibility = View.GONE
                        (findViewById(R.id.card_block_ll) as LinearLayout).visibility = View.GONE
                        (findViewById(R.id.card_number_start_ll) as LinearLayout).visibility = View.GONE
                        (findViewById(R.id.card_number_end_ll) as LinearLayout).visibility = View.GONE
                        SettingsStore.setPasswordEnabled(true)
                    }
                    1 -> {
                        (findViewById(R.id.password_ll) as LinearLayout).visibility = View.VISIBLE
                        (findViewById(R.id.line) as View).visibility = View.VISIBLE
                        (findViewById(R.id.card_sector_ll) as LinearLayout).visibility = View.VISIBLE
                        (findViewById(R.id.card_block_ll) as LinearLayout).visibility = View.VISIBLE
                        (findViewById(R.id.card_number_start_ll) as LinearLayout).visibility = View.VISIBLE
                        (findViewById(R.id.card_number_end_ll) as LinearLayout).visibility = View.VISIBLE
                        SettingsStore.setPasswordEnabled(false)
                    }
                    else -> {
                    }
                }
            } else if (title == getString(R.string.card_sector)) {
                // Written to SettingsStore immediately, unlike the text fields, which wait until
                // the screen is left.
                sectorValue = defaultPosition
                (findViewById(R.id.card_sector_tv) as TextView).text = sectorValue.toString()
                SettingsStore.setCardSector(sectorValue)
            } else if (title == getString(R.string.card_block)) {
                blockValue = defaultPosition
                (findViewById(R.id.card_block_tv) as TextView).text = blockValue.toString()
                SettingsStore.setCardBlock(blockValue)
            } else if (title == getString(R.string.card_data_type)) {
                dataTypeIndex = defaultPosition
                (findViewById(R.id.card_data_type_tv) as TextView).text = cardDataTypes[defaultPosition]
                SettingsStore.setCardDataType(dataTypeIndex)
            }
        }
    }

    override fun onTitleLeftClick(view: View?) {
        // Text fields are saved on exit: the password trimmed of surrounding whitespace, and the
        // card numbers as the raw typed strings.
        val cardPassword = (findViewById(R.id.password_et) as EditText).text.toString()
        SettingsStore.setCardPassword(cardPassword.trim())
        val cardNumberStart = (findViewById(R.id.card_number_start_et) as EditText).text.toString()
        SettingsStore.setCardNumberStart(cardNumberStart)
        val cardNumberEnd = (findViewById(R.id.card_number_end_et) as EditText).text.toString()
        SettingsStore.setCardNumberEnd(cardNumberEnd)
        // Saving comes before super, so the values are stored before the base class handles the
        // title click.
        super.onTitleLeftClick(view)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is routed through the same save path and consumed by returning true, so the default
        // back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        @JvmField
        var requestCode = 214
    }
}
