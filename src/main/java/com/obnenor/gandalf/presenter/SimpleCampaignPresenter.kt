/*
 * Shows in-app, notification and promo campaigns as Android dialogs, one at a time. Each public
 * present method leads into presentCampaign, which closes any dialog still on screen and picks a
 * path by creative kind. Alert creatives get a small text dialog at once, while image creatives
 * first load a bitmap through Glide and then open a fullscreen or popup dialog. presentingDialog
 * and presentingCampaign hold the single open campaign; closeDialog clears both. Impressions,
 * clicks, closes and load timeouts go to the CampaignPresenterCallback passed in.
 */
package com.obnenor.gandalf.presenter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils

import com.bumptech.glide.request.transition.Transition

import com.obnenor.gandalf.R
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CreativeBackground
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.InAppProduct
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.PromoDestination
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.NotificationAlertCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.GlideApp
import com.obnenor.gandalf.utils.extensions.getFullScreenMode
import com.obnenor.gandalf.utils.extensions.getWidth
import com.obnenor.gandalf.utils.extensions.setupInsets
import com.obnenor.gandalf.utils.extensions.showFullScreen
import com.obnenor.gandalf.utils.extensions.setVisible

import kotlin.math.min

/**
 * Notification alerts carry no action button, so actionBtn stays null and btnYes keeps whatever
 * visibility the layout gives it.
 */
internal val NotificationAlertCreative.alertInfo: AlertInfo
    get() = AlertInfo(title, message, closeBtn)

internal val SystemAlertCreative.alertInfo: AlertInfo
    get() = AlertInfo(title, message, closeBtn, actionBtn)

/**
 * Maps a percentage opacity to a 0 to 255 alpha with integer division; for example, opacity 50
 * gives 255 * 50 / 100 = 127.
 */
internal val CreativeBackground.alpha: Int
    get() = 255 * opacity / 100

/**
 * Only promo campaigns close their dialog when the creative is clicked; other kinds stay open
 * after the click is reported.
 */
internal val Campaign.shouldCloseOnCampaignClick: Boolean
    get() = when (this) {
        is PromoCampaign -> true
        else -> false
    }

/**
 * Only promo campaigns become cancelable, and image creatives turn this on only once their close
 * button is shown.
 */
internal val Campaign.isCancelable: Boolean get() = this is PromoCampaign

/**
 * No background, or a fully opaque one, selects the fullscreen dialog; any other opacity gets the
 * popup with a tinted window behind it.
 */
internal val ImageCreative.isFullscreen: Boolean get() = background == null || background?.opacity == 100

/**
 * Hands the loaded bitmap to result on success. CustomBitmapTarget ignores load failures, so on an
 * error result is never called, and only a caller's own timeout notices.
 */
internal fun Context.loadImageResource(imageUrl: String, result: (Bitmap) -> Unit) {

    GlideApp.with(this)
        .asBitmap()
        .load(imageUrl)
        .into(object : CustomBitmapTarget() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                result(resource)
            }
        })
}

/**
 * popupCreativeStyle is an optional style resource. When set, it supplies the popup window
 * animations and the PopupCreative attributes read in applyPopupStyledAttributes.
 */
class SimpleCampaignPresenter(private val popupCreativeStyle: Int? = null) {

    /**
     * The one dialog currently on screen, replaced whenever a new campaign is shown.
     */
    private var presentingDialog: Dialog? = null
    /**
     * Non-null while a campaign counts as presented; isCampaignPresented checks this field, not
     * the dialog.
     */
    private var presentingCampaign: Campaign? = null

    /**
     * Applies styled attributes to popup creative
     * @param dialog - corresponded dialog
     * @param styleResId - resource ID of theme getting applied to popup creative
     */
    private fun applyPopupStyledAttributes(dialog: Dialog, styleResId: Int) {
        // Must run after setContentView, since it looks up views of the inflated popup layout;
        // each attribute is optional and skipped when absent.
        val typedArray = dialog.context.obtainStyledAttributes(
            styleResId, R.styleable.PopupCreative
        )

        try {
            val closeButtonImage = typedArray.getDrawable(
                R.styleable.PopupCreative_closeButtonImage
            )
            if (closeButtonImage != null) {
                dialog.findViewById<ImageView>(
                    R.id.btnClose
                )?.setImageDrawable(
                    closeButtonImage
                )
            }

            val frameBorderImage = typedArray.getDrawable(
                R.styleable.PopupCreative_frameBorderImage
            )
            if (frameBorderImage != null) {
                dialog.findViewById<ImageView>(R.id.cardFrameView).background = frameBorderImage
                dialog.findViewById<ImageView>(R.id.cardFrameView).visibility = View.VISIBLE
            }

            // A width of 0, the default when the attribute is unset, keeps the layout's own width.
            val popupWidth = typedArray.getDimensionPixelSize(
                R.styleable.PopupCreative_popupWidth,
                0,
            )
            if (popupWidth > 0) {
                dialog.findViewById<FrameLayout>(R.id.contentView).layoutParams.width = popupWidth
            }

            // The same padding becomes the card's margin on all four sides, and only when its
            // layout params support margins; an unset value means 0.
            val contentPadding = typedArray.getDimensionPixelSize(
                R.styleable.PopupCreative_contentPadding,
                0,
            )

            dialog.findViewById<CardView>(R.id.cardView).apply {
                with (layoutParams) {
                    if (this is ViewGroup.MarginLayoutParams) {
                        marginStart = contentPadding
                        marginEnd = contentPadding
                        topMargin = contentPadding
                        bottomMargin = contentPadding
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError("Error while apply popup style attributes.", e)
        } finally {
            // Recycled in finally so the styled attributes are released even when applying one of
            // them throws.
            typedArray.recycle()
        }
    }

    /**
     * Clears both state fields even if dismiss throws, so a failed dismiss does not leave a
     * campaign marked as presented. The shared fields are reset whichever dialog is passed in.
     */
    internal fun closeDialog(dialog: DialogInterface) {
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            Logger.logError("Error while closing dialog.", e)
        }

        presentingCampaign = null
        presentingDialog = null
    }

    private fun createFullscreenCreative(activity: Activity): Dialog {
        val dialog = Dialog(
            activity,
            android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
        )
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_fullscreen_image)

        return dialog
    }

    /**
     * Uses the same fullscreen theme as the fullscreen creative; the popup differs in its tinted
     * window background and its popup layout.
     */
    private fun createPopupCreative(activity: Activity, background: CreativeBackground?): Dialog {
        val dialog = Dialog(
            activity,
            android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        background?.let {
            // A null colour falls back to black, which is then given the alpha derived from the
            // background's opacity.
            val bgColor = ColorUtils.setAlphaComponent(
                Color.parseColor(background.color ?: "#000000"), it.alpha
            )
            dialog.window?.setBackgroundDrawable(ColorDrawable(bgColor))

            // Window animations are set only inside the background branch, so a null background
            // skips them even when a style is given.
            popupCreativeStyle?.let { style ->
                dialog.window?.attributes?.windowAnimations = style
            }
        }

        dialog.setContentView(R.layout.dialog_popup_image)
        popupCreativeStyle?.let { applyPopupStyledAttributes(dialog, it) }

        return dialog
    }

    private fun isCampaignPresented(): Boolean {
        return presentingCampaign != null
    }

    private fun presentAlertCreative(
        activity: Activity,
        campaign: Campaign,
        info: AlertInfo,
        callback: CampaignPresenterCallback,
        clickListener: (() -> Unit)? = null
    ) {
        // Alerts report the impression before the dialog is built, since nothing has to load
        // first.
        presentingCampaign = campaign
        callback.onCampaignImpression(campaign.type)

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_system_alert)
        // Called after setContentView, so the width limit applies to the window that now holds the
        // content.
        setWindowConstraints(activity, dialog.window)

        info.title?.let {
            dialog.findViewById<TextView>(R.id.title).run {
                visibility = View.VISIBLE
                text = it
            }
        }

        dialog.findViewById<TextView>(R.id.message).text = info.message
        dialog.findViewById<Button>(R.id.btnNo).text = info.closeBtn

        info.actionBtn?.let {
            dialog.findViewById<Button>(R.id.btnYes).run {
                visibility = View.VISIBLE
                text = it
            }
        }

        // btnYes gets a listener even when no action text is set. A click closes only promo
        // campaigns, then reports the click and runs the caller's action.
        dialog.findViewById<Button>(R.id.btnYes).setOnClickListener {
            if (campaign.shouldCloseOnCampaignClick)
                closeDialog(dialog)
            callback.onCampaignClick(campaign.type)
            clickListener?.invoke()
        }

        // Close always dismisses first, then reports the close.
        dialog.findViewById<Button>(R.id.btnNo).setOnClickListener {
            closeDialog(dialog)
            callback.onCampaignClose(campaign.type)
        }

        presentingDialog = dialog

        // The activity's fullscreen mode decides between the showFullScreen extension and a plain
        // show.
        if (activity.getFullScreenMode()) {
            presentingDialog?.showFullScreen()
        } else {
            presentingDialog?.show()
        }
    }

    private fun presentCampaign(
        activity: Activity,
        campaign: Campaign,
        creative: Creative?,
        timeout: Int? = null,
        callback: CampaignPresenterCallback,
        innerCallback: (() -> Unit)? = null,
    ) {
        // Only one campaign is on screen at a time, so a new request closes the current dialog
        // before anything else happens.
        if (isCampaignPresented()) {
            closePresentedDialog()
        }
        // The creative kind chooses the path; a null or other creative is only logged, and the
        // caller's callback hears nothing.
        when (creative) {
            is SystemAlertCreative -> {
                val alertInfo = creative.alertInfo
                presentAlertCreative(activity, campaign, alertInfo, callback) {
                    innerCallback?.invoke()
                }
            }
            is NotificationAlertCreative -> {
                val alertInfo = creative.alertInfo
                // Notification alerts get no click listener, so their button click only reaches
                // the callback.
                presentAlertCreative(activity, campaign, alertInfo, callback)
            }
            is ImageCreative -> {
                presentImageCreative(activity, campaign, creative, timeout, callback) {
                    innerCallback?.invoke()
                }
            }
            else -> {
                val errorMessage =
                    "Can't present campaign (${campaign.name}). Unsupported creative type: $creative"
                Logger.logError(errorMessage, IllegalArgumentException(errorMessage))
            }
        }
    }

    private fun presentImageCreative(
        activity: Activity,
        campaign: Campaign,
        creative: ImageCreative,
        loadTimeout: Int? = null,
        callback: CampaignPresenterCallback,
        clickListener: () -> Unit
    ) {
        // With no portrait URL, nothing is loaded and neither an impression nor a failure is
        // reported.
        creative.portrait?.let {
            val showButtonTimeout = creative.showButtonTimeout
            // An image loaded after the timeout has fired is not shown
            var isShown = false
            // The timeout clears canShow, and a shown image sets isShown. Together they make
            // showing the image and reporting the timeout failure exclude each other.
            var canShow = true
            activity.loadImageResource(it) { bitmapImage ->
                if (canShow) {
                    isShown = true
                    // Checked again because another campaign may have been presented while the
                    // bitmap was loading.
                    if (isCampaignPresented()) {
                        closePresentedDialog()
                    }

                    // Unlike alerts, an image creative reports its impression only once the bitmap
                    // has arrived.
                    presentingCampaign = campaign
                    callback.onCampaignImpression(campaign.type)
                    showImageCreative(
                        activity, campaign, creative, bitmapImage, showButtonTimeout, callback, clickListener
                    )
                }
            }
            // The timeout is in seconds; for example, 5 posts the check 5000 ms later. With no
            // timeout, a load that never finishes reports nothing.
            loadTimeout?.let { t ->
                Handler().postDelayed({
                    canShow = false
                    if (!isShown) {
                        callback.onCampaignImpressionFail(campaign.type, "Timeout")
                    }
                }, t * 1000L)
            }
        }
    }

    fun presentInAppCampaign(
        activity: Activity,
        campaign: InAppCampaign,
        timeout: Int? = null,
        callback: CampaignPresenterCallback,
        productClickListener: (InAppProduct) -> Unit,
    ) {
        // Only the first product is offered. An empty product list is logged, and nothing is shown
        // or reported.
        val product = campaign.products.firstOrNull()
        if (product == null) {
            val errorMessage = "Can't present inApp campaign (${campaign.name}). " +
                    "Product info is missed."
            Logger.logError(errorMessage, IllegalArgumentException(errorMessage))
        } else {
            presentCampaign(
                activity, campaign, campaign.creative, timeout, callback
            ) { productClickListener(product) }
        }
    }

    fun presentNotificationCampaign(
        activity: Activity,
        campaign: NotificationCampaign,
        callback: CampaignPresenterCallback,
    ) {
        // Notification campaigns have no load timeout and no inner click action.
        presentCampaign(activity, campaign, campaign.creative, callback = callback)
    }

    fun presentPromoCampaign(
        activity: Activity,
        campaign: PromoCampaign,
        timeout: Int? = null,
        callback: CampaignPresenterCallback,
        redirection: (PromoDestination) -> Unit,
    ) {
        // A click on a promo creative redirects to the campaign's destination after the click
        // callback.
        presentCampaign(activity, campaign, campaign.creative, timeout, callback) {
            redirection(campaign.destination)
        }
    }

    private fun setWindowConstraints(context: Context, window: Window?) {
        val maxWidth =
            context.resources.getDimensionPixelSize(R.dimen.system_alert_max_width)
        val horizontalMargin =
            context.resources.getDimensionPixelSize(R.dimen.system_alert_horizontal_margin)
        window?.run {
            windowManager?.run {
                // The width is the smaller of the maximum and the window manager's width less both
                // margins; for example, max 800, width 1080 and margin 40 give min(800, 1000) =
                // 800. The height wraps the content.
                setLayout(min(maxWidth, getWidth() - horizontalMargin * 2), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    private fun showImageCreative(
        activity: Activity,
        campaign: Campaign,
        creative: ImageCreative,
        bitmapImage: Bitmap,
        closeBtnTimeout: Int,
        callback: CampaignPresenterCallback,
        clickListener: () -> Unit
    ) {
        val dialog = if (creative.isFullscreen) {
            createFullscreenCreative(activity)
        } else {
            createPopupCreative(activity, creative.background)
        }

        // Starts non-cancelable so neither the back button nor an outside touch can dismiss the
        // creative before the close button appears.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.findViewById<ImageView>(R.id.imageView).setImageBitmap(bitmapImage)
        dialog.findViewById<ImageView>(R.id.imageView).setOnClickListener {
            if (campaign.shouldCloseOnCampaignClick)
                closeDialog(dialog)
            callback.onCampaignClick(campaign.type)
            clickListener.invoke()
        }

        dialog.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            closeDialog(dialog)
            callback.onCampaignClose(campaign.type)
        }

        // closeBtnTimeout is in seconds. 0 shows the close button at once; otherwise the button
        // and cancelability appear after the delay, for example 3000 ms for 3. In both cases the
        // dialog becomes cancelable only for promo campaigns.
        if (closeBtnTimeout == 0) {
            dialog.findViewById<ImageView>(R.id.btnClose).visibility = View.VISIBLE
            dialog.setCancelable(campaign.isCancelable)
        } else {
            dialog.findViewById<ImageView>(R.id.btnClose)?.postDelayed({
                dialog.findViewById<ImageView>(R.id.btnClose)?.setVisible(true)
                dialog.setCancelable(campaign.isCancelable)
            }, closeBtnTimeout * 1000L)
        }
        presentingDialog = dialog
        presentingDialog?.showFullScreen()
        // Once shown, a positive top inset becomes the close button's top padding, with the
        // content view's start, end and bottom paddings reused for the other sides.
        presentingDialog?.findViewById<RelativeLayout>(R.id.content)?.let { view ->
            view.setupInsets { topInset ->
                if (topInset <= 0) return@setupInsets
                view.findViewById<ImageView>(R.id.btnClose).apply {
                    setPaddingRelative(
                        view.paddingStart,
                        topInset,
                        view.paddingEnd,
                        view.paddingBottom
                    )
                }
            }
        }
    }

    /**
     * Does nothing when no dialog is on screen.
     */
    fun closePresentedDialog() {
        presentingDialog?.let {
            closeDialog(it)
        }
    }
}
