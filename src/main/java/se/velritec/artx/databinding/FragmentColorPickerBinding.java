/*
 * Binds the color picker layout, whose FrameLayout root holds a Material TabLayout, a FrameLayout
 * for tab content, several tab containers, and the app's own slider, wheel, shade and palette
 * views. Both inflate overloads inflate the layout and send the root to bind. bind resolves all
 * twenty-two children by id in alphabetical field order and builds the binding only when each one
 * exists. The result is a fixed set of final references, and no method here looks anything up
 * again.
 */
package se.velritec.artx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.tabs.TabLayout;

import se.velritec.artx.R;
import se.velritec.artx.editor.BrightnessSlider;
import se.velritec.artx.editor.ColorShadePicker;
import se.velritec.artx.editor.ColorWheelPicker;
import se.velritec.artx.editor.HueSlider;
import se.velritec.artx.editor.PaletteToolView;
import se.velritec.artx.editor.RgbSlider;
import se.velritec.artx.editor.SaturationSlider;

public final class FragmentColorPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The three RgbSlider fields share one type and are told apart only by the id each was found
   * under: blue_slider, green_slider and red_slider. Swapped ids in the layout would give each
   * field a different slider without any error here.
   */
  @NonNull
  public final RgbSlider blueSlider;

  /**
   * brightnessSlider and wheelBrightness are both BrightnessSlider, just as hueSlider and
   * shadeHueSlider are both HueSlider. Within each pair only the id separates them.
   */
  @NonNull
  public final BrightnessSlider brightnessSlider;

  @NonNull
  public final ImageView cancelBtn;

  @NonNull
  public final ImageView doneBtn;

  @NonNull
  public final RgbSlider greenSlider;

  @NonNull
  public final HueSlider hueSlider;

  @NonNull
  public final TextView info;

  @NonNull
  public final PaletteToolView paletteTab;

  @NonNull
  public final LinearLayout preview;

  /**
   * Typed as plain View, so bind accepts a view of any class under previous_color and
   * selected_color. Callers get only View methods without a cast.
   */
  @NonNull
  public final View previousColor;

  @NonNull
  public final RgbSlider redSlider;

  @NonNull
  public final SaturationSlider saturationSlider;

  @NonNull
  public final View selectedColor;

  @NonNull
  public final HueSlider shadeHueSlider;

  @NonNull
  public final ColorShadePicker shadePicker;

  @NonNull
  public final LinearLayout shadeTab;

  @NonNull
  public final LinearLayout sliderTab;

  @NonNull
  public final FrameLayout tabContent;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ColorWheelPicker wheel;

  @NonNull
  public final BrightnessSlider wheelBrightness;

  @NonNull
  public final LinearLayout wheelTab;

  /**
   * The constructor is private, so instances come only from bind. Its parameter order matches the
   * field order and the argument list at the end of bind. Adding a view means updating all three
   * together.
   */
  private FragmentColorPickerBinding(@NonNull FrameLayout rootView,
      @NonNull RgbSlider blueSlider, @NonNull BrightnessSlider brightnessSlider,
      @NonNull ImageView cancelBtn, @NonNull ImageView doneBtn, @NonNull RgbSlider greenSlider,
      @NonNull HueSlider hueSlider, @NonNull TextView info, @NonNull PaletteToolView paletteTab,
      @NonNull LinearLayout preview, @NonNull View previousColor, @NonNull RgbSlider redSlider,
      @NonNull SaturationSlider saturationSlider, @NonNull View selectedColor,
      @NonNull HueSlider shadeHueSlider, @NonNull ColorShadePicker shadePicker,
      @NonNull LinearLayout shadeTab, @NonNull LinearLayout sliderTab,
      @NonNull FrameLayout tabContent, @NonNull TabLayout tabs, @NonNull ColorWheelPicker wheel,
      @NonNull BrightnessSlider wheelBrightness, @NonNull LinearLayout wheelTab) {
    this.rootView = rootView;
    this.blueSlider = blueSlider;
    this.brightnessSlider = brightnessSlider;
    this.cancelBtn = cancelBtn;
    this.doneBtn = doneBtn;
    this.greenSlider = greenSlider;
    this.hueSlider = hueSlider;
    this.info = info;
    this.paletteTab = paletteTab;
    this.preview = preview;
    this.previousColor = previousColor;
    this.redSlider = redSlider;
    this.saturationSlider = saturationSlider;
    this.selectedColor = selectedColor;
    this.shadeHueSlider = shadeHueSlider;
    this.shadePicker = shadePicker;
    this.shadeTab = shadeTab;
    this.sliderTab = sliderTab;
    this.tabContent = tabContent;
    this.tabs = tabs;
    this.wheel = wheel;
    this.wheelBrightness = wheelBrightness;
    this.wheelTab = wheelTab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root stays detached and its root-level layout params are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root; addView below does. That call throws on a null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentColorPickerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which goes into the error message.
    int id;
    missingId: {
      // Each of the twenty-two checks overwrites id before its lookup. So on a break, id holds
      // exactly the id that was not found.
      id = R.id.blue_slider;
      RgbSlider blueSlider = rootView.findViewById(id);
      if (blueSlider == null) {
        break missingId;
      }

      id = R.id.brightness_slider;
      BrightnessSlider brightnessSlider = rootView.findViewById(id);
      if (brightnessSlider == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      ImageView cancelBtn = rootView.findViewById(id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.done_btn;
      ImageView doneBtn = rootView.findViewById(id);
      if (doneBtn == null) {
        break missingId;
      }

      // If the layout lacks both green_slider and wheel, only green_slider is reported, because
      // its check comes first and the break skips the rest.
      id = R.id.green_slider;
      RgbSlider greenSlider = rootView.findViewById(id);
      if (greenSlider == null) {
        break missingId;
      }

      id = R.id.hue_slider;
      HueSlider hueSlider = rootView.findViewById(id);
      if (hueSlider == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = rootView.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.palette_tab;
      PaletteToolView paletteTab = rootView.findViewById(id);
      if (paletteTab == null) {
        break missingId;
      }

      id = R.id.preview;
      LinearLayout preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.previous_color;
      View previousColor = rootView.findViewById(id);
      if (previousColor == null) {
        break missingId;
      }

      id = R.id.red_slider;
      RgbSlider redSlider = rootView.findViewById(id);
      if (redSlider == null) {
        break missingId;
      }

      id = R.id.saturation_slider;
      SaturationSlider saturationSlider = rootView.findViewById(id);
      if (saturationSlider == null) {
        break missingId;
      }

      id = R.id.selected_color;
      View selectedColor = rootView.findViewById(id);
      if (selectedColor == null) {
        break missingId;
      }

      id = R.id.shade_hue_slider;
      HueSlider shadeHueSlider = rootView.findViewById(id);
      if (shadeHueSlider == null) {
        break missingId;
      }

      id = R.id.shade_picker;
      ColorShadePicker shadePicker = rootView.findViewById(id);
      if (shadePicker == null) {
        break missingId;
      }

      // shade_tab, slider_tab and wheel_tab are all LinearLayout, so the types alone cannot catch
      // a mix-up among these three containers.
      id = R.id.shade_tab;
      LinearLayout shadeTab = rootView.findViewById(id);
      if (shadeTab == null) {
        break missingId;
      }

      id = R.id.slider_tab;
      LinearLayout sliderTab = rootView.findViewById(id);
      if (sliderTab == null) {
        break missingId;
      }

      id = R.id.tab_content;
      FrameLayout tabContent = rootView.findViewById(id);
      if (tabContent == null) {
        break missingId;
      }

      // As with every typed lookup here, a view of the wrong class under this id throws
      // ClassCastException at the assignment instead of reaching the null check.
      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.wheel;
      ColorWheelPicker wheel = rootView.findViewById(id);
      if (wheel == null) {
        break missingId;
      }

      id = R.id.wheel_brightness;
      BrightnessSlider wheelBrightness = rootView.findViewById(id);
      if (wheelBrightness == null) {
        break missingId;
      }

      id = R.id.wheel_tab;
      LinearLayout wheelTab = rootView.findViewById(id);
      if (wheelTab == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups succeed. The root cast throws ClassCastException
      // unless the layout's root element is a FrameLayout.
      return new FragmentColorPickerBinding((FrameLayout) rootView, blueSlider, brightnessSlider,
          cancelBtn, doneBtn, greenSlider, hueSlider, info, paletteTab, preview, previousColor,
          redSlider, saturationSlider, selectedColor, shadeHueSlider, shadePicker, shadeTab,
          sliderTab, tabContent, tabs, wheel, wheelBrightness, wheelTab);
    }
    // getResourceName gives the package:type/entry form, so the message names the exact id that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
