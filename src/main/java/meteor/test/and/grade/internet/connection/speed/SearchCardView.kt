/*
 * Shows a search field inside a card. The constructor inflates the search layout, looks up its
 * clear button, exit button and autocomplete field, throws if any is missing, and builds the
 * binding from them. It then attaches editor, item, text and click listeners, each handed this
 * view, and reads the styled attributes through the property setters. Those setters push each
 * value into the binding's text field, so they only work once the binding is assigned. Hiding the
 * card empties the field.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import coverage.SearchViewAdapter

import databinding.LayoutSearchViewBinding

import androidx.viewbinding.ViewBindings

import app.ui.listeners.SearchCardClickListener
import app.ui.listeners.SearchEditorActionListener
import app.ui.listeners.SearchItemClickListener
import app.ui.listeners.SearchTextWatcher

/**
 * Custom View that represents a Search Field layout.
 */
class SearchCardView(
    context: Context,
    attributeSet: AttributeSet?
) : CardView(
    context,
    attributeSet,
    DEFAULT_STYLE
) {

    /**
     * Text that will be displayed as placeholder in the search field.
     */
    public var hintText: String = ""
        set(value) {
            // Kotlin initializers write the backing field directly without calling this setter, so
            // the field only gets the hint once the init block assigns it after the binding
            // exists.
            field = value
            (binding.secondary as AppCompatAutoCompleteTextView).hint = value
        }

    /**
     * Color of the text typed into the search field.
     */
    @ColorInt
    var textColor = Color.BLACK
        set(value) {
            field = value
            (binding.secondary as AppCompatAutoCompleteTextView).setTextColor(value)
        }

    /**
     * Color of the text in the search field that is not typed by the user.
     */
    @ColorInt
    var hintTextColor = Color.DKGRAY
        set(value) {
            field = value
            (binding.secondary as AppCompatAutoCompleteTextView).setHintTextColor(value)
        }

    /**
     * Nullable and empty by default, so callers must check for null before invoking it.
     */
    var onItemSelected: ((itemName: Any) -> Unit)? = null

    @JvmField
    var callback: (() -> Unit)? = null

    var adapter: SearchViewAdapter? = null
        set(value) {
            field = value
            (binding.secondary as AppCompatAutoCompleteTextView).setAdapter(value)
        }

    /**
     * The KeyEvent is nullable, as it is for editor actions raised by IME buttons rather than by
     * key presses.
     */
    var onDoneAction: ((view: TextView, actionId: Int, event: KeyEvent?) -> Unit)? = null

    @JvmField
    val binding: LayoutSearchViewBinding

    init {
        // Inflating with this as the parent but attachToRoot false gives the root layout params
        // sized for a CardView, and addView then attaches it.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_search_view,
                this, false)
        addView(view)
        // Each child is looked up and checked one by one, so the first missing ID aborts
        // construction with its resource name in the message.
        val clearButton = ViewBindings.findChildViewById<View>(view, R.id.clearButton) as AppCompatImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.clearButton))
            )
        val exitButton = ViewBindings.findChildViewById<View>(view, R.id.exitButton) as AppCompatImageButton?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.exitButton))
            )
        val searchTextView = ViewBindings.findChildViewById<View>(view, R.id.searchTextView) as AppCompatAutoCompleteTextView?
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.searchTextView))
            )
        binding = LayoutSearchViewBinding(clearButton, exitButton, searchTextView)

        // add listener for done/enter keys
        searchTextView.setOnEditorActionListener(SearchEditorActionListener(this))

        // add listener for when user chooses a search result item
        searchTextView.setOnItemClickListener(SearchItemClickListener(this))

        // add listener for when edit text content changes/get cleared
        searchTextView.addTextChangedListener(SearchTextWatcher(this))

        // add listener for when users clicks exit icon
        exitButton.setOnClickListener(SearchCardClickListener(this, 0))
        // Both buttons share one listener class, and only the second argument tells the exit
        // button (0) from the clear button (1).
        clearButton.setOnClickListener(SearchCardClickListener(this, 1))

        // No default style attribute or resource is given, so only attributes set on the view's
        // tag apply.
        context.obtainStyledAttributes(
            attributeSet,
            R.styleable.SearchCardView,
            0,
            0
        )
            .apply {
                // The hint is set only when the attribute is present; otherwise it stays the empty
                // string and the text field keeps its own hint.
                if (hasValue(0)) {
                    getString(0).also { text ->
                        hintText = text!!
                    }
                }
                // If the XML leaves out the color, this yields Color.BLACK, the same as the field
                // default, but the setter still runs and applies it to the field.
                textColor = getColor(1,
                    Color.BLACK
                )
                hintTextColor = getColor(
                    2,
                    Color.DKGRAY
                )
                setBackgroundColor(this@SearchCardView.resources.getColor(android.R.color.transparent))
                // Frees the TypedArray, so no attribute may be read from it after this line.
                recycle()
            }
    }


    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // VISIBLE falls through with no branch, so showing the card again keeps whatever text it
        // had.
        when(visibility){
            View.INVISIBLE,View.GONE -> {
                // clear edit view text; the binding is still null while the CardView constructor runs
                binding?.let {
                    (it.secondary as AppCompatAutoCompleteTextView).setText("")
                }
            }
        }
    }

    companion object {
        const val DEFAULT_STYLE = 0
    }
}
