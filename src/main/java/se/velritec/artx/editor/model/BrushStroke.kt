/*
 * Builds a stroke from input samples: each sample gets a radius from pressure and brush size and
 * an alpha from brush flow, then passes through a chain of filters whose output is stamped by the
 * renderer and merged into bounds. reset configures the filters from the brush and builds the
 * chain; until it runs, the chain is empty and samples are stamped unfiltered. add feeds samples,
 * finish ends the stroke, and replay redraws the recorded raw samples.
 */
package se.velritec.artx.editor.model

import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.round

class BrushStroke(private val renderer: StrokeRenderer) : Stroke {
    private var lastSample: StrokeSample? = null
    var count = 0
        private set

    var brush: Brush = Brush("Default")
    var color: Int = Color.BLACK
    val bounds: Rect = Rect()

    private var smoother: InputSmoother = InputSmoother()
    private var interpolator: Interpolator = Interpolator()
    private var spacer: Spacer = Spacer()
    private var scatter: Scatter = Scatter()
    private var angleJitter: AngleJitter = AngleJitter()
    private var flowJitter: FlowJitter = FlowJitter()
    private var sizeJitter: SizeJitter = SizeJitter()
    private var hueShift: HueShift = HueShift()
    private var saturationShift: SaturationShift = SaturationShift()
    private var brightnessShift: BrightnessShift = BrightnessShift()

    private var filters: MutableList<StrokeFilter> = ArrayList()
    private val inputSamples: MutableList<StrokeSample> = ArrayList()

    override fun add(sample: StrokeSample) {
        if (inputSamples.isEmpty()) {
            // Create a deterministic random seed from the initial point.
            val seed = sample.x.toLong() + sample.y.toLong().shl(16)
            // Each user of the random generator is seeded individually.
            scatter.random = kotlin.random.Random(seed + Scatter::class.java.hashCode())
            angleJitter.random = kotlin.random.Random(seed + AngleJitter::class.java.hashCode())
            flowJitter.random = kotlin.random.Random(seed + FlowJitter::class.java.hashCode())
            sizeJitter.random = kotlin.random.Random(seed + SizeJitter::class.java.hashCode())
        }

        // Run the sample through the filters and stamp the result
        val flow = round(255 * brush.flow).toInt()
        val radius = brush.size / 2f
        // Size 20 at pressure 0.5 gives radius 5.
        val r = sample.pressure * radius
        // Flow becomes the alpha byte over the RGB; e.g. flow 0.5 gives round(127.5)=128, so black
        // becomes 0x80000000.
        val c = (flow shl 24) or (color and 0xFFFFFF)

        // The raw sample is kept, before radius and color are applied, so replay can rerun it
        // under the current brush settings.
        inputSamples.add(sample.copy())

        val input = ArrayList<StrokeSample>()
        val output = ArrayList<StrokeSample>()
        input.add(sample.copy(radius = r, color = c))
        // Each stage consumes every sample from the previous stage and may emit none, one or
        // several.
        for (filter in filters) {
            output.clear()
            for (i in input)
                filter.process(i, output)
            input.clear()
            input.addAll(output)
        }
        for (i in input)
            stamp(i)

        // Marks the stroke as ongoing and gives finish a sample to stamp.
        lastSample = sample
    }

    fun replay() {
        // A copy is needed because reset clears inputSamples.
        val samples = ArrayList(inputSamples)
        reset()
        for (s in samples)
            add(s)
        finish()
    }

    /**
     * If samples arrived but no filter emitted a stamp, the last raw sample is stamped once so the
     * stroke still leaves a mark.
     */
    override fun finish() {
        if (count == 0)
            lastSample?.let(::stamp)
        count = 0
        lastSample = null
    }

    override fun reset() {
        smoother.steps = brush.strokeSmoothingSteps
        spacer.spacing = brush.spacing
        // Scatter is relative to size: 0.5 at size 40 allows 20.
        scatter.maxDistance = brush.scatter * brush.size
        angleJitter.amount = brush.angleJitter
        flowJitter.amount = brush.flowJitter
        sizeJitter.amount = brush.sizeJitter
        hueShift.velocity = brush.hueShiftVelocity
        saturationShift.amount = brush.saturationShiftAmount
        brightnessShift.amount = brush.brightnessShiftAmount

        // Only add the filters that are required.
        filters = ArrayList()
        // Smoothing, interpolation and spacing always run; optional stages join only when
        // positive, in this fixed order.
        filters.add(smoother)
        filters.add(interpolator)
        filters.add(spacer)
        if (scatter.maxDistance > 0f)
            filters.add(scatter)
        if (angleJitter.amount > 0f)
            filters.add(angleJitter)
        if (flowJitter.amount > 0f)
            filters.add(flowJitter)
        if (sizeJitter.amount > 0f)
            filters.add(sizeJitter)
        if (hueShift.velocity > 0f)
            filters.add(hueShift);
        if (saturationShift.amount > 0f)
            filters.add(saturationShift);
        if (brightnessShift.amount > 0f)
            filters.add(brightnessShift);

        for (f in filters)
            f.reset()

        count = 0
        inputSamples.clear()
        lastSample = null
        // Clears recorded samples, renderer and bounds, so call it before starting a new stroke.
        renderer.reset()
        bounds.setEmpty()
    }

    override fun cancel() = reset()

    override fun isOngoing(): Boolean = lastSample != null

    override fun isAnimated(): Boolean = brush.animate

    private fun stamp(p: StrokeSample) {
        renderer.stamp(p)

        // Box plus one unit each side, rounded outward; e.g. center (10,10), radius 2.5 gives 6 to
        // 14 per axis.
        val dr = RectF(p.x - p.radius, p.y - p.radius, p.x + p.radius, p.y + p.radius)
        dr.inset(-1f, -1f)
        val ir = Rect()
        dr.roundOut(ir)
        bounds.union(ir)

        // finish reads this to see whether anything was stamped.
        count++
    }
}
