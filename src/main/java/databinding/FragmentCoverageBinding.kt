package databinding

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import cardbindings.FourViewBinding
import com.google.android.material.floatingactionbutton.FloatingActionButton
import legendbindings.SingleViewBinding
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import sheetbindings.ThreeViewBinding

/**
 * fragment_coverage, its views looked up once by CoverageMapFragment.onCreateView.
 */
class FragmentCoverageBinding(
    val root: ConstraintLayout,
    val backgroundLocationPermissionView: ThreeViewBinding,
    val coverageMapLegend: SingleViewBinding,
    val layoutLocationDisabled: MessageCardBinding,
    val layoutNoPermissionCoverage: FourViewBinding,
    val locateMeButton: FloatingActionButton,
    val locationPermissionMapImage: ImageView,
    val locationSearchButton: FloatingActionButton,
    val locationSearchView: SearchCardView,
    val operatorFilterCardView: FourViewBinding
)
