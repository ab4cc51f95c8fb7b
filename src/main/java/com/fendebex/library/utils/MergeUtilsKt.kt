package com.fendebex.library.utils
