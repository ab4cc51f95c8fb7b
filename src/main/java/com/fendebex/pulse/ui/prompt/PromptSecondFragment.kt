package com.fendebex.pulse.ui.prompt

import androidx.fragment.app.Fragment
import com.fendebex.pulse.R

/** Prompt screen 2 of AppUpdateActivity: a picture with its title and subtitle (fragment_prompt_second). */
class PromptSecondFragment : Fragment(R.layout.fragment_prompt_second)
