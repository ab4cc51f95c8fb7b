package com.fendebex.home.v4.model.scores
