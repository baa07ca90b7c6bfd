/*
 * Lets the user tick categories in a tree and start a category stock check for the ticked ones.
 * Setup resets StockTakingPlanState.planCategoryOptions, loads category options from RamState
 * session data, builds a ListTree through StockTakingPlanState.buildCategoryTreeView and binds it
 * to CtgTreeAdapter. A row click flips that node's status, checks or unchecks its descendants in
 * the tree, mirrors the change into selectedOptions and refreshes the summary text. The create
 * button needs a non-empty selection whose summed quantity is above zero before it navigates on,
 * and a returning OK result for request code 263 closes this screen with OK as well.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingPlanState
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.newWholesale.R
import cn.valririo.www.android_phone_pos.view.RecyclerViewItemDecoration
import cn.valririo.www.android_phone_pos.wholesale.ActivityNavigator
import cn.valririo.www.app.RamState
import app.util.ListUtils
import cn.valririo.www.vo.SdkCategoryOption
import com.niuedu.ListTreeAdapter
import com.niuedu.ListTree
import me.grantland.widget.AutofitTextView

class CtgSelectActivity : BaseActivity(), View.OnClickListener {

    /**
     * Built by loadCategories, which must run before the adapter is created because the adapter
     * wraps this tree.
     */
    private lateinit var listTree: ListTree<SdkCategoryOption>
    private lateinit var ctgTreeAdapter: CtgTreeAdapter
    private lateinit var categoryOptions: List<SdkCategoryOption>
    /**
     * Kept apart from the tree's node status; it is what the create button and the summary text
     * read, and selectCategory keeps each option in it at most once.
     */
    private val selectedOptions = mutableListOf<SdkCategoryOption>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tree_select)
        ButterKnife.bind(this)

        findViewById<View>(R.id.title_bar).findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.ctg_check_ctg_choose_titile)

        setupRecyclerView()

        findViewById<TextView>(R.id.create_btn).setOnClickListener(this)
    }

    private fun loadCategories() {
        categoryOptions = RamState.sessionData.loadCategoryOptions(false, false)
        listTree = ListTree()

        // Starts the build at 0 with no parent node, over the full option list just loaded.
        StockTakingPlanState.buildCategoryTreeView(0, categoryOptions, listTree, null)
    }

    private fun setupRecyclerView() {
        // Clears the shared plan category list before the tree is rebuilt.
        StockTakingPlanState.planCategoryOptions = mutableListOf()
        loadCategories()
        ctgTreeAdapter = CtgTreeAdapter(listTree)
        findViewById<RecyclerView>(R.id.lv).layoutManager = LinearLayoutManager(this@CtgSelectActivity).apply { orientation = RecyclerView.VERTICAL }
        findViewById<RecyclerView>(R.id.lv).addItemDecoration(RecyclerViewItemDecoration(1, 0))

        findViewById<RecyclerView>(R.id.lv).adapter = ctgTreeAdapter

        // The selection is still empty here, so both the count and the quantity start at 0.
        findViewById<TextView>(R.id.info_tv).text = getString(R.string.ctg_check_select_info, 0, 0)
    }

    override fun onClick(v: View?) {
        // Only the create button uses this listener, so the clicked view is not checked.
        if (ListUtils.isNotEmpty(selectedOptions)) {
            // 这里补充空盘状态下的判断
            var totalQuantity = 0L
            // A category with no entry in categoryAmounts adds 0; for example, A with 5 and B with
            // no entry give a total of 5.
            selectedOptions.forEach { totalQuantity += StockTakingPlanState.categoryAmounts[it.categoryUid] ?: 0 }
            if (totalQuantity == 0L) {
                showShortMessage(R.string.ctg_has_no_product)
                return
            }
            // The plan name comes from the launching intent's PLAN_NAME extra and may be null.
            ActivityNavigator.startCtgCheck(this, selectedOptions, intent.getStringExtra("PLAN_NAME"))
        } else {
            showShortMessage(R.string.choose_ctg_first)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a result that is not OK, leaves this screen open.
        if (requestCode == 263 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    fun selectCategory(categoryOption: SdkCategoryOption) {
        if (!selectedOptions.contains(categoryOption)) {
            selectedOptions.add(categoryOption)
        }
    }

    /**
     * Walks childCategoryOptions recursively with no depth limit, listing all direct children
     * first and then each child's own descendants; for example, A with children B and C, where B
     * has D, gives [B, C, D].
     */
    fun getAllDescendants(categoryOption: SdkCategoryOption): ArrayList<SdkCategoryOption> {
        val descendants = arrayListOf<SdkCategoryOption>()
        val children = StockTakingPlanState.childCategoryOptions[categoryOption.categoryUid] ?: listOf()
        // The elvis default means children is never null here, so only emptiness ends the
        // recursion.
        if (children.isNullOrEmpty()) {
            return descendants
        }

        descendants.addAll(children)
        children.forEach {option ->
            descendants.addAll(getAllDescendants(option))
        }

        return descendants
    }

    fun deselectCategory(categoryOption: SdkCategoryOption) {
        val descendants = getAllDescendants(categoryOption)
        // Removes descendants at every depth before removing the node itself.
        selectedOptions.removeAll(descendants)

        selectedOptions.remove(categoryOption)
    }

    fun updateInfoText() {
        var totalQuantity = 0L
        selectedOptions.forEach { totalQuantity += StockTakingPlanState.categoryAmounts[it.categoryUid] ?: 0 }
        // The Long total is narrowed to Int for the format arguments.
        findViewById<TextView>(R.id.info_tv).text = getString(R.string.ctg_check_select_info, selectedOptions.size, totalQuantity.toInt())
    }

    inner class CtgTreeAdapter(tree: ListTree<SdkCategoryOption>): ListTreeAdapter<CtgSelectActivity.CtgTreeAdapter.BaseViewHolder, SdkCategoryOption>(tree) {

        override fun onCreateNodeView(parent: ViewGroup?, viewType: Int): BaseViewHolder =
            TreeViewHolder(LayoutInflater.from(parent!!.context).inflate(viewType, parent, true))

        override fun onBindNodeViewHolder(holder: BaseViewHolder?, position: Int) {
            // Position is the flat index among the tree's current rows.
            val treeNode = tree.getNodeByPlaneIndex(position)
            val categoryData = treeNode.data as SdkCategoryOption
            val treeViewHolder = holder as TreeViewHolder
            treeViewHolder.ctgNameTv.text = categoryData.geteShopDisplayName()
            treeViewHolder.productCntTv.text = (StockTakingPlanState.categoryAmounts[categoryData.categoryUid] ?: 0).toString()
            // Status 1 means ticked, and it is shown through the icon's activated state.
            treeViewHolder.checkIv.isActivated = treeNode.status == 1
        }

        open inner class BaseViewHolder(itemView: View) : ListTreeViewHolder(itemView)

        inner class TreeViewHolder(itemView: View): BaseViewHolder(itemView) {
            val ctgNameTv: TextView = itemView.findViewById(R.id.ctg_name_tv)
            val productCntTv: TextView = itemView.findViewById(R.id.product_cnt_tv)
            val checkIv: ImageView = itemView.findViewById(R.id.check_iv)

            init {
                itemView.setOnClickListener {
                    val position: Int = adapterPosition
                    val treeNode = tree.getNodeByPlaneIndex(position)
                    // 修改自己状态
                    // 改变自己的勾选状态
                    treeNode.status = if (treeNode.status == 0) 1 else 0
                    // 仅修改子节点状态
                    val curNodeAllChildrenCount: Int = tree.setDescendantChecked(position, treeNode.status == 1)
                    // Redraws the clicked row plus the count returned by setDescendantChecked; for
                    // example, a node at row 4 with a result of 3 refreshes rows 4 to 7.
                    notifyItemRangeChanged(position, curNodeAllChildrenCount + 1)

                    val categoryData = treeNode.data as SdkCategoryOption
                    // 如果本来是选中了，需要递归所有的选中状态到所有的子节点
                    if (treeNode.status == 1) {
                        selectCategory(categoryData)
                        // 有修改子节点，直接修改数据，而不通过适配器
                        val firstChildren = StockTakingPlanState.childCategoryOptions[categoryData.categoryUid]
                        if (!firstChildren.isNullOrEmpty()) {
                            firstChildren.forEach { child ->
                                selectCategory(child)

                                val secondChildren = StockTakingPlanState.childCategoryOptions[child.categoryUid]
                                if (!secondChildren.isNullOrEmpty()) {
                                    secondChildren.forEach { grandchild ->
                                        selectCategory(grandchild)

                                        val thirdChildren = StockTakingPlanState.childCategoryOptions[grandchild.categoryUid]
                                        if (!thirdChildren.isNullOrEmpty()) {
                                            thirdChildren.forEach { greatGrandchild ->
                                                selectCategory(greatGrandchild)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On unticking, the node and all of its descendants are removed from the
                        // selection.
                        deselectCategory(categoryData)
                    }

                    // Runs after either branch so the summary always reflects the current
                    // selectedOptions.
                    updateInfoText()
                }
            }
        }
    }

    companion object
}
