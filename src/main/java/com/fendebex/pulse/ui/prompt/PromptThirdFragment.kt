package com.fendebex.pulse.ui.prompt

import androidx.fragment.app.Fragment
import com.fendebex.pulse.R

/** Prompt screen 3 of AppUpdateActivity: a picture with its title and subtitle (fragment_prompt_third). */
class PromptThirdFragment : Fragment(R.layout.fragment_prompt_third)
